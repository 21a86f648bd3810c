/*
 * Stand-in for the old Dropbox SDK's sign-in, which no registry serves and which needs Dropbox's
 * servers: a session that links at once and unlinks when asked. Its "Dropbox" is a local folder,
 * the system property dropbox.root where set, else Dropbox/ in the app's files.
 */
package com.dropbox.client2.android;

import android.content.Context;

import java.io.File;

public class AndroidAuthSession {

	private final File root;
	private boolean linked = false;

	public AndroidAuthSession(Context context) {
		String setting = System.getProperty("dropbox.root");
		root = setting != null ? new File(setting) : new File(context.getFilesDir(), "Dropbox");
	}

	/**
	 * Ignores its context; the real SDK opens Dropbox sign-in and links after
	 * finishAuthentication.
	 */
	public void startAuthentication(Context context) {
		linked = true;
	}

	public boolean isLinked() {
		return linked;
	}

	public void unlink() {
		linked = false;
	}

	public File getRoot() {
		return root;
	}
}
