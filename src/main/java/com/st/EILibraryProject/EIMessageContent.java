/*
 * A plain holder with no checks. Every field stays null until set, and a null file makes
 * FileEIManager send the email without an attachment.
 */
package com.st.EILibraryProject;

/**
 * What a delegate gives for an email: subject, text and the path of the file to attach.
 */
public class EIMessageContent {

	private String subject;
	private String message;
	private String file;

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getfile() {
		return file;
	}

	public void setfile(String file) {
		this.file = file;
	}
}
