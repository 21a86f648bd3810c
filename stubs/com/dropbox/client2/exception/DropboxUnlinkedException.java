/*
 * Stand-in for the old Dropbox SDK, which no registry serves: only what the app calls.
 */
package com.dropbox.client2.exception;

public class DropboxUnlinkedException extends DropboxException {

	public DropboxUnlinkedException() {
		super("The session is not linked");
	}
}
