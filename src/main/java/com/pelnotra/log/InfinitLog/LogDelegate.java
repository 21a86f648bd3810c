/*
 * Tells the sharing library what to offer and what to send: sharing options 0 and 1, file format
 * 3, no option dialog, and a CSV export of the stored log rows. The email path for id -1 and the
 * Dropbox path both build the file from every row in the LogDBHelper set through setLogdb, and
 * name it after the static workspace's session name. Reading the rows also empties the log table,
 * so each export holds only the rows logged since the previous one.
 */
package com.pelnotra.log.InfinitLog;

import android.app.Dialog;
import android.content.Context;

import com.pelnotra.connection.Workspace;
import com.st.EILibraryProject.EIDelegate;
import com.st.EILibraryProject.EIMessageContent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class LogDelegate implements EIDelegate {

	private Context context;
	public static Workspace workspace;
	public LogDBHelper Logdb;

	public static Workspace getWorkspace() {
		return workspace;
	}

	public static void setWorkspace(Workspace workspace) {
		LogDelegate.workspace = workspace;
	}

	public LogDBHelper getLogdb() {
		return Logdb;
	}

	public void setLogdb(LogDBHelper logdb) {
		this.Logdb = logdb;
	}

	public LogDelegate(Context context) {
		this.context = context;
	}

	@Override
	public boolean showSharingOption(int option) {
		// only sharing options 0 and 1 are shown
		return (option == 0) || (option == 1);
	}

	@Override
	public boolean showFileFormat(int FormatId) {
		// only file format 3 is shown
		return FormatId == 3;
	}

	/* Dialog not showing so return null */
	@Override
	public Dialog getOptionDialog(int FormatId, Context context) {
		return null;
	}

	@Override
	public void setOptionDialog() {
	}

	@Override
	public EIMessageContent getEIMessagecontentForEmail(int FileFormatId) {
		EIMessageContent EmailMessage = new EIMessageContent();

		EmailMessage.setSubject("IADDataCollection Log File");
		EmailMessage.setMessage("File contains Log Details of IADDataCollection App");

		// The file is built and attached only for format id -1; any other id returns the subject
		// and message alone.
		if (FileFormatId == -1) {
			File file = getLogCSVFileFromSDCard();
			EmailMessage.setfile(file.getPath());
		}

		return EmailMessage;
	}

	@Override
	public File getFileForDropbox() {
		// GenerateCSVFile
		return getLogCSVFileFromSDCard();
	}

	/*** Generates CSV file from the recorded data. */
	public File getLogCSVFileFromSDCard() {
		File myDir = context.getExternalFilesDir(null);
		// getExternalFilesDir returns null when shared storage is unavailable, so the file falls
		// back to internal app storage.
		if (myDir == null) {
			myDir = context.getFilesDir();
		}

		File logDir = new File(myDir.getAbsolutePath() + "/IADDataCollection");
		if (!logDir.exists()) {
			logDir.mkdirs();
		}

		String filename = workspace.getSessionName();
		// Dots, spaces and colons become underscores, so "Run 1 10:30.5" gives
		// "Run_1_10_30_5.csv".
		filename = filename.replace('.', '_');
		filename = filename.replace(' ', '_');
		filename = filename.replace(':', '_');

		filename = filename + ".csv";

		File file = new File(logDir, filename);
		ArrayList<String> data = Logdb.getDataArray();

		writeDataToFile(file, data);

		return file;
	}

	public void writeDataToFile(File file, ArrayList<String> data) {
		OutputStreamWriter out = null;
		try {
			FileOutputStream fos;
			try {
				// Opening the stream replaces any earlier file for the same session.
				fos = new FileOutputStream(file);
				out = new OutputStreamWriter(fos);
				for (int i = 0; i < data.size(); i++) {
					// add line int one by one
					String line = data.get(i);
					// Each row is prefixed with its zero-based index, as in "0 , tag, message,
					// ...".
					out.append(i + " , " + line);
					out.append("\n");
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} finally {
			// the writer is missing when the file could not be opened
			if (out != null) {
				try {
					out.flush();
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

}
