/*
 * Checks that a screen built on BaseScreen can share a file to Dropbox through the library. The
 * host acts as its own EIDelegate. startSharing shows an option dialog, item 1 starts
 * DropboxActivity, and pressing done there leaves a copy under the app's files directory. The
 * DropboxActivity is built by hand from the captured intent, because Robolectric only records
 * activity starts and does not perform them.
 */
package com.pelnotra.picnic.sharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.pelnotra.Played;
import com.pelnotra.picnic.components.R;
import com.pelnotra.picnic.ui.BaseScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class LibrarySharingTest {

	/** A library user's screen that shares one file. */
	public static class Host extends BaseScreen implements EIDelegate {
		/**
		 * getFileForDropbox returns this field, so the test has to assign it before startSharing
		 * is called.
		 */
		File file;

		public boolean showFileFormat(int index) {
			return true;
		}

		public boolean showSharingOption(int index) {
			return true;
		}

		public EIMessageContent getEIMessagecontentForEmail(int index) {
			EIMessageContent content = new EIMessageContent();
			content.setSubject("Readings");
			return content;
		}

		public void setOptionDialog() {
		}

		public Dialog getOptionDialog(int type, Context context) {
			return null;
		}

		public File getFileForDropbox() {
			return file;
		}
	}

	@Test
	public void startSharingUploadsTheDelegatesFileThroughTheLibrarysDropboxScreen() throws Exception {
		Played.freshSingletons();
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		host.file = new File(host.getFilesDir(), "readings.csv");
		// Creates an empty file so the upload has an existing file to copy.
		new FileOutputStream(host.file).close();
		host.startSharing(host, host);
		// In the sharing dialog, index 1 is the entry that leads to DropboxActivity, as the next
		// assertion checks.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(DropboxActivity.class.getName(), intent.getComponent().getClassName());

		final DropboxActivity dropbox = Robolectric.buildActivity(DropboxActivity.class, intent).setup().get();
		// Waits for the screen to load its listing before pressing done. It then waits again for
		// the screen to finish, so the file check runs only after the upload has completed.
		Played.until(() -> dropbox.getDropboxContentArray() != null);
		dropbox.findViewById(R.id.done).performClick();
		Played.until(() -> dropbox.isFinishing());
		assertTrue(new File(host.getFilesDir(), "Dropbox/readings.csv").exists());
	}
}
