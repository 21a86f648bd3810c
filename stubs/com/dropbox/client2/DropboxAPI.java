/*
 * Replacement for the old Dropbox SDK's API, which no registry serves: folder listings and uploads
 * work for real, in the session's local folder.
 */
package com.dropbox.client2;

import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxUnlinkedException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class DropboxAPI<SESS_T extends AndroidAuthSession> {

	/**
	 * A file or folder; path is absolute within the Dropbox folder, "/" for its top.
	 */
	public static class Entry {
		/**
		 * Only isDir, path and contents are kept; the real Entry also carries size, rev, hash and
		 * modification fields.
		 */
		public boolean isDir;
		public String path;
		public List<Entry> contents;

		public String fileName() {
			return path.substring(path.lastIndexOf('/') + 1);
		}

		public String parentPath() {
			return path.equals("/") ? "" : path.substring(0, path.lastIndexOf('/') + 1);
		}
	}

	private final SESS_T session;

	public DropboxAPI(SESS_T session) {
		this.session = session;
	}

	public SESS_T getSession() {
		return session;
	}

	/**
	 * The entry at path; with list, a folder's contents too. fileLimit, hash and rev are not used.
	 */
	public Entry metadata(String path, int fileLimit, String hash, boolean list, String rev) throws DropboxException {
		String clean = "/" + path.replaceAll("^/+|/+$", "");
		File file = new File(session.getRoot(), clean);
		if (clean.equals("/")) file.mkdirs();
		if (!file.exists()) throw new DropboxException("Not found: " + clean);
		Entry entry = new Entry();
		entry.path = clean;
		entry.isDir = file.isDirectory();
		if (list && entry.isDir) {
			entry.contents = new ArrayList<Entry>();
			for (String child : file.list()) {
				entry.contents.add(metadata(clean.equals("/") ? "/" + child : clean + "/" + child, fileLimit, null, false, null));
			}
		}
		return entry;
	}

	/**
	 * Stores length bytes of the stream at path, replacing what is there. The listener is not used.
	 */
	public Entry putFileOverwrite(String path, InputStream is, long length, Object listener) throws DropboxException {
		if (!session.isLinked()) throw new DropboxUnlinkedException();
		File file = new File(session.getRoot(), path);
		file.getParentFile().mkdirs();
		try {
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			long left = length;
			int read;
			while (left > 0 && (read = is.read(buffer, 0, (int) Math.min(buffer.length, left))) > 0) {
				out.write(buffer, 0, read);
				left -= read;
			}
			out.close();
		} catch (IOException e) {
			throw new DropboxException(e.toString());
		}
		return metadata(path, 0, null, false, null);
	}
}
