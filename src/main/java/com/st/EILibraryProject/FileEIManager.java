/*
 * Holds the parent activity and the Dropbox API in static fields shared by every instance, and the
 * delegate in the instance. setParent must come first, since every dialog, intent and the Dropbox
 * session are built on that activity. startSharing records the delegate, and share needs it.
 */
package com.st.EILibraryProject;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;

import java.io.File;
import java.util.ArrayList;

/**
 * The one sharing manager: offers the options the delegate allows, sends by email or opens
 * DropboxActivity, and keeps the parent activity and the Dropbox session.
 */
public class FileEIManager {

	public static final int EIOptionEmail = 0;
	public static final int EIOptionDropbox = 1;
	private static final String[] OPTION_NAMES = { "Email", "Dropbox" };

	private static FileEIManager singleton;
	private static Activity libraryActivity;
	private static DropboxAPI<AndroidAuthSession> dropboxApi;
	private EIDelegate delegate;

	public static FileEIManager getSingleton() {
		if (singleton == null) singleton = new FileEIManager();
		return singleton;
	}

	public void setParent(Activity parent) {
		libraryActivity = parent;
	}

	public static DropboxAPI<AndroidAuthSession> getDropboxApi() {
		// Built lazily from whatever parent is set at first use; a later setParent does not
		// rebuild it.
		if (dropboxApi == null) dropboxApi = new DropboxAPI<AndroidAuthSession>(new AndroidAuthSession(libraryActivity));
		return dropboxApi;
	}

	public EIDelegate getDelegate() {
		return delegate;
	}

	/**
	 * Lists the options the delegate allows; picking one shows the delegate's own dialog for it
	 * where getOptionDialog gives one, else shares at once.
	 */
	public void startSharing(EIDelegate delegate) {
		this.delegate = delegate;
		final ArrayList<Integer> options = new ArrayList<Integer>();
		ArrayList<String> names = new ArrayList<String>();
		// options and names grow together, so a tapped row's index finds its option again. If only
		// Dropbox is allowed, row 0 maps to option 1.
		for (int option = EIOptionEmail; option <= EIOptionDropbox; option++) {
			if (delegate.showSharingOption(option)) {
				options.add(option);
				names.add(OPTION_NAMES[option]);
			}
		}
		new AlertDialog.Builder(libraryActivity).setTitle("Share")
				.setItems(names.toArray(new String[names.size()]), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						share(options.get(which));
					}
				}).show();
	}

	public void share(int option) {
		// The delegate's own dialog comes first, and setOptionDialog is called on the delegate
		// before it is shown.
		Dialog optionDialog = delegate.getOptionDialog(option, libraryActivity);
		if (optionDialog != null) {
			delegate.setOptionDialog();
			optionDialog.show();
		} else if (option == EIOptionEmail) {
			sendEmail(delegate.getEIMessagecontentForEmail(-1));
		} else {
			// Any option other than EIOptionEmail ends here. Authentication starts only for an
			// unlinked session, and the Dropbox screen opens either way.
			AndroidAuthSession session = getDropboxApi().getSession();
			if (!session.isLinked()) session.startAuthentication(libraryActivity);
			libraryActivity.startActivity(new Intent(libraryActivity, getDropboxActivity()));
		}
	}

	protected Class<? extends Activity> getDropboxActivity() {
		return DropboxActivity.class;
	}

	private void sendEmail(EIMessageContent content) {
		Intent email = new Intent(Intent.ACTION_SEND);
		email.setType("text/plain");
		email.putExtra(Intent.EXTRA_SUBJECT, content.getSubject());
		email.putExtra(Intent.EXTRA_TEXT, content.getMessage());
		// A file path is attached as a file URI; with no path the email carries only the subject
		// and text.
		if (content.getfile() != null) email.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(content.getfile())));
		// The chooser lets the user pick which app sends the email.
		libraryActivity.startActivity(Intent.createChooser(email, "Send email"));
	}

	public void clearSession() {
		// Goes through getDropboxApi, so it builds the API first if none exists.
		getDropboxApi().getSession().unlink();
	}
}
