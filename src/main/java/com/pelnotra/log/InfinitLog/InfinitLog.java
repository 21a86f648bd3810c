/*
 * A static logger that, while EnableInfinitLog is true, turns each call into a LogData record and
 * hands its database insert to the MessageQueue background thread. L uses both the workspace and
 * the LogDBHelper, so they must be set through the static setters before logging is enabled.
 */
package com.pelnotra.log.InfinitLog;

import android.content.Context;
import android.util.Log;

import com.pelnotra.connection.Workspace;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

@SuppressWarnings("unused")
public class InfinitLog {

	public static Workspace workspace;
	private static LogDBHelper logDB;
	private static SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());

	public static boolean EnableInfinitLog = false;

	public static Workspace getWorkspace() {
		return workspace;
	}

	public static void setWorkspace(Workspace workspace) {
		InfinitLog.workspace = workspace;
	}

	public static LogDBHelper getLogDB() {
		return logDB;
	}

	public static void setLogDB(LogDBHelper logDB) {
		InfinitLog.logDB = logDB;
	}

	public InfinitLog(Context context) {
	}

	public static void L(String Tag, String Message) {
		L(Tag, Message, "i");

	}

	public static void L(String Tag, String Message, String Level) {

		/***
		 * Infinit logs are enabled or not
		 */
		if (EnableInfinitLog) {

			final String data = "-";

			// The timestamp is taken on the caller's thread when L runs, not when the row is
			// inserted, and has millisecond precision.
			final String Currenttimestamp = formatter.format(new Date());

			final String thread = Thread.currentThread().getName();
			final LogData log = new LogData(Tag, Message, Level, Currenttimestamp, data, thread);

			// The workspace is told that data is being collected on every logged line.
			workspace.updateListener(Workspace.DATA_COLLECTING);

			// The insert runs later on the queue's looper thread, so callers never wait on the
			// database and rows keep their posting order.
			MessageQueue.getSingleton().postRunnable(new Runnable() {
				@Override
				public void run() {
					logDB.AddToDataTableLog(log);
				}
			});

		}

	}

	// this method will print logs in LogCat prompt,
	public static void A(String Tag, String Message, int Level) {
		Log.println(Level, Tag, Message);
	}

	public static ArrayList<LogData> getLogs(String Tag) {
		// TODO need to implement
		return null;
	}

	public static void clearL() {
		logDB.clearDataTable();
	}

}
