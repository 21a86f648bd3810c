/*
 * Keeps its own static singleton, separate from the base class's, and points the base class's
 * Dropbox launch at this package's DropboxActivity.
 */
package com.pelnotra.picnic.sharing;

import android.app.Activity;

/**
 * The library's sharing manager: com.st.EILibraryProject.FileEIManager with the library's
 * delegate and DropboxActivity.
 */
public class FileEIManager extends com.st.EILibraryProject.FileEIManager {

	private static FileEIManager singleton;

	public static FileEIManager getSingleton() {
		if (singleton == null) singleton = new FileEIManager();
		return singleton;
	}

	@Override
	public EIDelegate getDelegate() {
		// Throws ClassCastException unless startSharing was given this package's EIDelegate.
		return (EIDelegate) super.getDelegate();
	}

	@Override
	protected Class<? extends Activity> getDropboxActivity() {
		return DropboxActivity.class;
	}
}
