package com.pelnotra.log.InfinitLog;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/***
 * 
 * LogDBHelper is a class which contains the Informations and method of the database to perform the Read and Write opreations in the Database.It provides us 
 * the method of Creating database, Initializing the database,and also provides the method to insert and show all data contain in the database.
 ***/
@SuppressLint("DefaultLocale")
public class LogDBHelper extends SQLiteOpenHelper {

	// Logging-cat Parameter
	private SQLiteDatabase DatabaseLog;

	// Log Database Parameter
	public static final String DATABASE_LOG_THREAD = "thread";
	public static final String DATABASE_LOG_DATA = "data";
	public static final String DATABASE_LOG_TIMESTAMP = "timestamp";
	private static final String DBLOG_NAME = "iad_db";
	private static final int DB_VERSION = 1;

	public static final String TABLELOG_DATATABLE = "INFINITLOG";
	public static final String DATATABLE_LOG_ID = "id";

	public static final String DATATABLE_LOG_TAG = "tag";
	public static final String DATATABLE_LOG_MESSAGE = "message";
	public static final String DATATABLE_LOG_LEVEL = "level";
	
	ArrayList<String> DataArray;

	/***
	 * CONSTRUCTOR which Creates LogDBHelper and takes the Context as Argument
	 **/

	public LogDBHelper(Context c) {
		super(c, DBLOG_NAME, null, DB_VERSION);
		// The writable database is opened in the constructor, so building the helper does disk I/O
		// and triggers onCreate on first use.
		DatabaseLog = getWritableDatabase();

	}

	@Override
	public void onCreate(final SQLiteDatabase db) {
		DatabaseLog = db;

	}

	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
	}

	public void AddToDataTableLog(LogData logData) {
		// Only six values are put. The id column is left for the database to fill.
		final ContentValues values = new ContentValues(7);
		values.put(DATATABLE_LOG_TAG, logData.getTag());
		values.put(DATATABLE_LOG_MESSAGE, logData.getMessage());
		values.put(DATATABLE_LOG_LEVEL, logData.getLevel());
		values.put(DATABASE_LOG_TIMESTAMP, logData.getTimestamp());
		values.put(DATABASE_LOG_DATA, logData.getData());
		values.put(DATABASE_LOG_THREAD, logData.getThread());
		DatabaseLog.insert(TABLELOG_DATATABLE, null, values);
	}
	
	/**
	 * This reads every row and then deletes them all. Each stored row is returned once, and a
	 * later call returns only rows added after this one.
	 */
	public ArrayList<String> getDataArray(){
		
		DataArray = new ArrayList<String>();

		String selectQuery = "SELECT * FROM " + TABLELOG_DATATABLE;

		Cursor cursor = DatabaseLog.rawQuery(selectQuery, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String data = getDataFromCursorAsCsv(cursor);
			DataArray.add(data);

			cursor.moveToNext();
		}
		cursor.close();
		clearDataTable();
		return DataArray;
		
		
	}

	/**
	 * The indexes 1 to 6 assume the id comes first, followed by tag, message, level, timestamp,
	 * data and thread in table order. Reordering the columns breaks this mapping.
	 */
	private String getDataFromCursorAsCsv(Cursor cursor) {

		String tag = cursor.getString(1);
		String message = cursor.getString(2);
		String level = cursor.getString(3);
		String timestamp = cursor.getString(4);
		String data = cursor.getString(5);
		String thread = cursor.getString(6);

		// Commas in the message become '-' so the message stays one CSV field, for example "a,b"
		// becomes "a-b".
		message = message.replace(',', '-');
		// For example, this produces "tag, msg, i, 2020-01-01 10:00:00.000, -, main".
		return String.format("%s, %s, %s, %s, %s, %s",  tag, message, level, timestamp, data, thread);
	}

	public void clearDataTable() {
		// The where clause "1" matches every row, so the whole table is emptied.
		DatabaseLog.delete(TABLELOG_DATATABLE, "1", null);
	}

}
