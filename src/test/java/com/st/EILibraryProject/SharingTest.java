/*
 * Exercises sharing a finished session's log through FileEIManager: the option dialog, browsing
 * and uploading in DropboxActivity, the folder it remembers, its failure toasts, and how a
 * LogDelegate limits options and attachments. Setup calls Played.freshSingletons, enables
 * Bluetooth, builds SerialPortMonitorActivity, starts and ends a session through Workspace, and
 * binds a LogDelegate to InfinitLog's log database. With no dropbox.root property set, Dropbox
 * calls work in the Dropbox folder under the activity's files, so tests shape listings by creating
 * files there.
 */
package com.st.EILibraryProject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnotra.Played;
import com.pelnotra.connection.Workspace;
import com.pelnotra.log.InfinitLog.InfinitLog;
import com.pelnotra.log.InfinitLog.LogDelegate;
import com.pelnotra.smartbluetooth.R;
import com.pelnotra.smartbluetooth.SerialPortMonitorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SharingTest {

	private SerialPortMonitorActivity main;
	private LogDelegate delegate;

	@Before
	public void aFinishedSession() {
		Played.freshSingletons();
		shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		main = Robolectric.buildActivity(SerialPortMonitorActivity.class).setup().get();
		Workspace workspace = Workspace.getSingleton(main, main);
		// Starting and ending a session leaves a finished one whose name gives the CSV file name
		// checked below.
		workspace.startSession();
		workspace.endSession();
		delegate = new LogDelegate(main);
		delegate.setLogdb(InfinitLog.getLogDB());
	}

	/**
	 * Asks the adapter for a fresh row view instead of reading the list's children, so no layout
	 * pass is needed.
	 */
	private static String name(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.dropbox_item_name)).getText().toString();
	}

	/**
	 * Takes the next started intent, so it must follow the step that starts the screen, then waits
	 * until the folder listing is set before anything reads the list.
	 */
	private DropboxActivity openDropbox() throws Exception {
		android.content.Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(DropboxActivity.class.getName(), intent.getComponent().getClassName());
		final DropboxActivity dropbox = Robolectric.buildActivity(DropboxActivity.class, intent).setup().get();
		Played.until(() -> dropbox.getDropboxContentArray() != null);
		return dropbox;
	}

	@Test
	public void dropboxListsFoldersFirstUploadsIntoTheOpenFolderAndRemembersIt() throws Exception {
		File root = new File(main.getFilesDir(), "Dropbox");
		root.mkdirs();
		new FileOutputStream(new File(root, "notes.txt")).close();
		new File(root, "Data").mkdirs();
		FileEIManager.getSingleton().setParent(main);
		FileEIManager.getSingleton().startSharing(delegate);
		// Item 1 opens DropboxActivity, which openDropbox asserts.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);

		final DropboxActivity dropbox = openDropbox();
		final ListView list = dropbox.findViewById(R.id.dropboxList);
		// Folders come before files: Data is listed ahead of notes.txt.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Data", name(list, 0));
		assertEquals("notes.txt", name(list, 1));
		shadowOf(list).performItemClick(0);
		final TextView title = dropbox.findViewById(R.id.dropbox_title);
		Played.until(() -> "Data".equals(title.getText().toString()));
		assertEquals(View.VISIBLE, dropbox.findViewById(R.id.back).getVisibility());
		dropbox.findViewById(R.id.done).performClick();
		Played.until(() -> dropbox.isFinishing());
		// The CSV is named after the session with dots, spaces and colons turned into underscores:
		// a session named "Run 1.2:3" uploads as Run_1_2_3.csv into the folder open when done was
		// pressed.
		String csv = Workspace.getSingleton(main, main).getSessionName().replace('.', '_').replace(' ', '_').replace(':', '_') + ".csv";
		assertTrue(new File(root, "Data/" + csv).exists());

		// Sharing again opens the remembered Data folder, where the uploaded CSV is now the first
		// entry.
		FileEIManager.getSingleton().share(FileEIManager.EIOptionDropbox);
		final DropboxActivity again = openDropbox();
		Played.until(() -> "Data".equals(((TextView) again.findViewById(R.id.dropbox_title)).getText().toString()));
		assertEquals(csv, name((ListView) again.findViewById(R.id.dropboxList), 0));
		again.findViewById(R.id.login).performClick();
		// The login button unlinks the Dropbox session and closes the screen.
		assertFalse(FileEIManager.getDropboxApi().getSession().isLinked());
		assertTrue(again.isFinishing());
	}

	@Test
	public void aRememberedFolderThatIsGoneOpensTheRootNextTimeAndAFailedUploadIsSaidSo() throws Exception {
		File root = new File(main.getFilesDir(), "Dropbox");
		new File(root, "Data").mkdirs();
		FileEIManager.getSingleton().setParent(main);
		FileEIManager.getSingleton().startSharing(delegate);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		final DropboxActivity dropbox = openDropbox();
		shadowOf((ListView) dropbox.findViewById(R.id.dropboxList)).performItemClick(0);
		Played.until(() -> "Data".equals(((TextView) dropbox.findViewById(R.id.dropbox_title)).getText().toString()));
		dropbox.findViewById(R.id.done).performClick();
		Played.until(() -> dropbox.isFinishing());
		// File.delete removes only empty folders, so the uploaded CSV goes first.
		for (File f : new File(root, "Data").listFiles()) f.delete();
		new File(root, "Data").delete();

		FileEIManager.getSingleton().share(FileEIManager.EIOptionDropbox);
		// Built without openDropbox's wait for a listing: the remembered folder no longer exists,
		// so the screen finishes with an error toast.
		final DropboxActivity gone = Robolectric.buildActivity(DropboxActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		Played.until(() -> gone.isFinishing());
		assertEquals("Error while Connecting to Dropbox", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

		FileEIManager.getSingleton().share(FileEIManager.EIOptionDropbox);
		final DropboxActivity atRoot = openDropbox();
		String csv = Workspace.getSingleton(main, main).getSessionName().replace('.', '_').replace(' ', '_').replace(':', '_') + ".csv";
		// A folder in the CSV's place makes writing the file fail, so done reports Upload Failed,
		// and the remembered path is the root, /.
		new File(root, csv).mkdirs();
		atRoot.findViewById(R.id.done).performClick();
		Played.until(() -> atRoot.isFinishing());
		assertEquals("Upload Failed", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertEquals("/", android.preference.PreferenceManager.getDefaultSharedPreferences(main).getString("path", null));
	}

	@Test
	public void onlyTheAllowedOptionsAreOfferedAndOnlyAttachmentMinusOneCarriesTheFile() {
		FileEIManager.getSingleton().setParent(main);
		// Only option 1 is allowed, and the delegate supplies its own dialog for it, so picking it
		// shows that dialog and starts no activity.
		FileEIManager.getSingleton().startSharing(new LogDelegate(main) {
			@Override
			public boolean showSharingOption(int option) {
				return option == 1;
			}

			@Override
			public Dialog getOptionDialog(int option, Context context) {
				return new AlertDialog.Builder(context).setTitle("Own dialog").create();
			}
		});
		AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(1, options.getListView().getAdapter().getCount());
		assertEquals("Dropbox", options.getListView().getAdapter().getItem(0));
		shadowOf(options).clickOnItem(0);
		assertEquals("Own dialog", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
		assertNull(shadowOf(main).getNextStartedActivity());

		// The email content carries the CSV only for attachment -1; attachment 0 gets no file.
		assertNull(delegate.getEIMessagecontentForEmail(0).getfile());
		assertTrue(delegate.getEIMessagecontentForEmail(-1).getfile().endsWith(".csv"));
	}
}
