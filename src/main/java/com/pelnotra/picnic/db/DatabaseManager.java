package com.pelnotra.picnic.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.pelnotra.picnic.BluetoothConnections.Data;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one shared instance. The static checkDb selects the storage. When it is false, onCreate
 * makes one table named TABLE_DB and rows are written through addContact. When it is true,
 * onCreate creates nothing, and rows go to DATATABLE through addRecord.
 */
public class DatabaseManager extends SQLiteOpenHelper {

	private static String DB_PATH;
	// Database Name
	private static String DB_NAME = null;
	public static String TABLE_DB = "tabledb";

	// Contacts Table Columns names
	public static final String DATATABLE_ID = "Id";
	public static final String DATATABLE_DATA = "Data";
	public static final String DATATABLE_SESSION = "Session";
	public static final String DATATABLE_TIMESTAMP = "Timestamp";
	public static final String DATABASE_KEY = "key";
	public static final String DATABASE_RAW = "raw";
	private Context context;
	private SQLiteDatabase Database;

	public static final String TABLE_DATATABLE = "DATATABLE";

	private static boolean checkDb = false;

	private static DatabaseManager singleton;

	private ArrayList<Data> DataArray;

	private String[] DatatableColumns = { "Id", "Session", "Data", "Timestamp",
			"key", "raw" };

	public DatabaseManager(Context context, String DBName) {
		// The schema version is fixed at 1, so onUpgrade runs only if this number is raised.
		super(context, DBName, null, 1);
		this.context = context;
		// DB_NAME is static, so every instance sees the last name set by any constructor,
		// getSingleton, createDataBase, CreateDatabaseFromSql or checkdbfile.
		this.DB_NAME = DBName;
	}

	public static DatabaseManager getSingleton(Context context, String DBName,
			boolean isConnected) {
		// Only the first call builds the helper. Later calls change checkDb, DB_NAME and context,
		// but the helper stays bound to the first name.
		if (singleton == null) {
			checkDb = isConnected;
			if (isConnected == false) {

				// In disconnected mode the table gets the same name as the database file.
				TABLE_DB = DBName;
				singleton = new DatabaseManager(context, TABLE_DB);
			} else {
				singleton = new DatabaseManager(context, DBName);
			}
		} else {
			checkDb = isConnected;
			DB_NAME = DBName;
			singleton.context = context;
		}
		return singleton;
	}

	public static DatabaseManager getSingleton(Context context, String DBName) {
		if (singleton == null) {
			checkDb = true;
			singleton = new DatabaseManager(context, DBName);
		} else {
			checkDb = true;
			DB_NAME = DBName;
			singleton.context = context;
		}
		return singleton;
	}

	public static DatabaseManager getSingleton() {

		return singleton;
	}

	// Create Table Function
	@Override
	public void onCreate(SQLiteDatabase db) {
		if (checkDb == false) {
			String CREATE_CONTACTS_TABLE = "CREATE TABLE " + TABLE_DB + "("
					+ DATATABLE_ID + " INTEGER PRIMARY KEY, "
					+ DATABASE_KEY + " TEXT, " + DATATABLE_DATA + " TEXT, "
					+ DATATABLE_SESSION + " TEXT, " + DATATABLE_TIMESTAMP
					+ " INTEGER, " + DATABASE_RAW + " TEXT " + ")";
			db.execSQL(CREATE_CONTACTS_TABLE);
		}

	}

	// Upgrade Function
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older table if existed
		Log.w("DB_Adapter",
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");

		// In connected mode this drops a table named titles, and onCreate then creates nothing
		// because checkDb is true.
		if (checkDb == false) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_DB);
			// Create tables again
			onCreate(db);
		} else {
			db.execSQL("DROP TABLE IF EXISTS titles");
			// Create tables again
			onCreate(db);
		}

	}

	// Add records Function to the Database
	public void addContact(Data contact, String Session) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(DATATABLE_SESSION, Session); // Contact Session
		values.put(DATATABLE_DATA, contact.getData()); // Contact Data
		values.put(DATATABLE_TIMESTAMP, contact.getTimestamp().getTime());
		values.put(DATABASE_KEY, contact.getKey());
		values.put(DATABASE_RAW, contact.getBpm());

		// Inserting Row
		db.insert(TABLE_DB, null, values);
		// The connection is closed after each insert, and the next getWritableDatabase call
		// reopens it.
		db.close(); // Closing database connection
	}

	// Getting All records
	public List<Data> getAllrecords() {
		List<Data> contactList = new ArrayList<Data>();
		// Select All Query
		String selectQuery = "SELECT  * FROM " + TABLE_DB;

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				Data contact = getDatavaluesFromCursor(cursor);
				// Adding contact to list
				contactList.add(contact);
			} while (cursor.moveToNext());
		}

		// return contact list
		return contactList;
	}

	private Data getDatavaluesFromCursor(Cursor cursor) {
		Data contact;
		// These indexes follow the column order in onCreate: 0 Id, 1 key, 2 Data, 3 Session, 4
		// Timestamp, 5 raw.
		Date timeStamp = new Date(cursor.getLong(4));

		contact = new Data(cursor.getString(2), timeStamp,
				cursor.getString(1), cursor.getString(5));
		contact.setId(cursor.getInt(0));

		return contact;
	}

	// Getting single record
	public Data getSingleRecord(int id) {
		SQLiteDatabase db = this.getReadableDatabase();

		// The projection repeats the onCreate order, so index 1 here is the key and index 4 is
		// Timestamp.
		Cursor cursor = db.query(TABLE_DB, new String[] { DATATABLE_ID,
				DATABASE_KEY, DATATABLE_DATA, DATATABLE_SESSION,
				DATATABLE_TIMESTAMP, DATABASE_RAW }, DATATABLE_ID + "=?",
				new String[] { String.valueOf(id) }, null, null, null, null);
		// No row for the id gives no record.
		if (cursor == null || !cursor.moveToFirst())
			return null;

		Date timeStamp = new Date(cursor.getLong(4));

		Data contact = new Data(cursor.getString(2), timeStamp,
				cursor.getString(1), cursor.getString(5));
		contact.setId(cursor.getInt(0));
		// return contact
		return contact;
	}

	// Updating single records
	public int updateContact(Data contact) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(DATATABLE_DATA, contact.getData()); // Contact Data
		values.put(DATATABLE_TIMESTAMP, contact.getTimestamp().getTime());
		values.put(DATABASE_KEY, contact.getKey());
		values.put(DATABASE_RAW, contact.getBpm());

		// updating Row
		return db.update(TABLE_DB, values, DATATABLE_ID + " = ?",
				new String[] { String.valueOf(contact.getId()) });
	}

	// Deleting all the records in the Database
	public void clearAllRecordsSysDB() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_DB, null, null);
		db.close();
	}

	// Deleting single records
	public void deleteContact(Data contact) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_DB, DATATABLE_ID + " = ?",
				new String[] { String.valueOf(contact.getId()) });
		db.close();
	}

	/**
	 * Creates a empty database on the system and rewrites it with your own
	 * database.
	 * */
	public void createDataBase(ContextWrapper context1, String dbnm, String dbPath)
			throws IOException {
		DB_NAME = dbnm;
		DB_PATH = dbPath;
		
		boolean dbExist = doesDatabaseExist(context1, DB_NAME);
		// An existing file is never replaced, even if the asset has changed.
		if (dbExist) {
			// do nothing - database already exist
		} else {
			// By calling this method and empty database will be created into
			// the default system path
			// of your application so we are gonna be able to overwrite that
			// database with our database.
			this.getReadableDatabase();

			// getReadableDatabase has already created the empty file at the default path, and the
			// copy below overwrites it.
			try {
				copyDataBase();
			} catch (IOException e) {
				// Copy failures surface as Error, not as the declared IOException.
				throw new Error("Error copying database");
			} catch (SQLException e) {
				throw new Error("Error creating LastHistoryDate table");
			}
		}
		
	}

	public static boolean checkdbfile(ContextWrapper context1, String dbnm)
			throws IOException {
		
		DB_NAME = dbnm;
		boolean dbExist = doesDatabaseExist(context1, DB_NAME);
		return dbExist;
	}

	/**
	 * Check if the database file exists.
	 * 
	 * @return true if exists, false if it doesn't
	 */


	public static boolean doesDatabaseExist(ContextWrapper context1,
			String dbName) {
		File dbFile = context1.getDatabasePath(dbName);

		return dbFile.exists();
	}

	/**
	 * Copies your database from your local assets-folder to the just created
	 * empty database in the system folder, from where it can be accessed and
	 * handled. This is done by transferring bytestream.
	 * */
	private void copyDataBase() throws IOException {
		// Open your local db as the input stream
		InputStream myInput = context.getAssets().open(DB_NAME);

		// Path to the just created empty db
		String outFileName = DB_PATH + DB_NAME;

		// Open the empty db as the output stream
		OutputStream myOutput = new FileOutputStream(outFileName);

		// transfer bytes from the input-stream to the output-stream
		byte[] buffer = new byte[1024];
		// The asset name is DB_NAME, and the target is DB_PATH + DB_NAME with no separator added,
		// so DB_PATH must end with "/".
		int length;
		// read returns -1 at the end of the stream, which ends the loop.
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}

		// Close the streams
		myOutput.flush();
		myOutput.close();
		myInput.close();

	}

	public void CreateDatabaseFromSql(ContextWrapper context1, String sqlfile, String dbnm,
			String dbPath) throws IOException {
		DB_NAME = dbnm;
		DB_PATH = dbPath;
		boolean dbExist = doesDatabaseExist(context1, DB_NAME);

		// An existing file is kept as it is. Otherwise each statement of the script runs in turn
		// on a database opened through the context, not through this helper.
		if (dbExist) {
			// do nothing - database already exist
		} else {
			InputStream is = context1.getResources().getAssets()
					.open(sqlfile);
			String sql = convertStreamToString(is);
			SQLiteDatabase db = context1.openOrCreateDatabase(dbnm,
					SQLiteDatabase.CREATE_IF_NECESSARY, null);
			for (String statement : sql.split(";")) {
				if (statement.trim().length() > 0)
					db.execSQL(statement);
			}
		}
	}

	public static String convertStreamToString(InputStream is)
			throws IOException {

		final int bufferSize = 2048;
		final char[] buffer = new char[bufferSize];
		final StringBuilder out = new StringBuilder();
		try {
			// Decodes UTF-8 in 2048-char chunks until read returns -1. The stream is closed in
			// finally, even when a read fails.
			Reader in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			for (;;) {
				int rsz = in.read(buffer, 0, buffer.length);
				if (rsz < 0)
					break;
				out.append(buffer, 0, rsz);
			}
		} finally {
			is.close();
		}

		return out.toString();
	}

	/**
	 * The path is DB_PATH + DB_NAME joined with no separator.
	 */
	public void openDataBase() throws SQLException {

		// Open the database
		String myPath = DB_PATH + DB_NAME;
		Database = SQLiteDatabase.openDatabase(myPath, null,
				SQLiteDatabase.OPEN_READWRITE);

	}

	/**
	 * used to open database and return SQLiteDatabase object
	 * 
	 * @param DB_Name
	 * @param DB_Path
	 * @return SQLiteDatabase
	 * @throws SQLException
	 */

	public SQLiteDatabase openDataBase(String DB_Name, String DB_Path)
			throws SQLException {

		// Open the database
		String myPath = DB_Path + DB_Name;
		Database = SQLiteDatabase.openDatabase(myPath, null,
				SQLiteDatabase.OPEN_READWRITE);

		return Database;

	}

	public SQLiteDatabase open() {

		Database = this.getWritableDatabase();
		return Database;
	}

	/**
	 * Closes the handle from open() or openDataBase first, then the helper's own connection.
	 */
	@Override
	public synchronized void close() {

		if (Database != null && Database.isOpen()) {
			Database.close();
		}
		super.close();
	}

	/**
	 * Inserting Record in to Database
	 * 
	 * @param tableName
	 * @param null_field_hack
	 * @param record
	 * @return -1 in case of failure else return id
	 */

	public int addRecord(String tableName, String null_field_hack,
			DataRecord record) {

		// Each of these helpers opens, runs one statement and closes. Methods that use Database
		// without calling open() need it opened beforehand.
		open();
		ContentValues values = record.getContentValues();
		long result = Database.insert(tableName, null_field_hack, values);
		close();
		// A row id above 2147483647 does not fit in the int returned here.
		return (result != -1) ? (int) result : -1;

	}

	public int deleteRecord(String tableName, String whereClause)
			throws JSONException {
		open();
		// The clause is used as raw text with no arguments. A null clause deletes every row.
		int result = Database.delete(tableName, whereClause, null);
		close();
		return result;
	}

	public int deleteRecord(String tableName, String pk_name, DataRecord record)
			throws JSONException {
		open();
		String whereClause = pk_name + "=?";
		int result = Database.delete(tableName, whereClause,
				new String[] { String.valueOf(record.getString(pk_name)) });
		close();
		return result;
	}

	public int deleteRecord(String tableName, DataRecord record)
			throws JSONException {
		// The key lookup opens and closes the database itself, so it runs before open().
		String pk_column_name = getPrimarykey(tableName);
		open();
		String whereClause = pk_column_name + "=?";
		int result = Database.delete(tableName, whereClause,
				new String[] { String.valueOf(record.getString(pk_column_name)) });
		close();
		return result;
	}

	public int updateRecord(String tableName, String primarykeyname,
			DataRecord record) throws JSONException {
		open();
		// The record must contain the key column; otherwise getString returns null and toString
		// throws NullPointerException.
		String pk_value = record.getString(primarykeyname).toString();
		String whereClause = primarykeyname + "=?";
		ContentValues values = record.getContentValues();
		int result = Database.update(tableName, values, whereClause,
				new String[] { pk_value });
		close();
		return result;
	}

	public int updateRecord(String tableName, DataRecord record)
			throws JSONException {
		// The key lookup opens and closes the database itself, so it runs before open().
		String pk_column_name = getPrimarykey(tableName);
		open();
		String pk_value = record.getString(pk_column_name).toString();
		String whereClause = pk_column_name + "=?";
		ContentValues values = record.getContentValues();
		int result = Database.update(tableName, values, whereClause,
				new String[] { pk_value });
		close();
		return result;
	}

	/**
	 * This medthod Updates Record Values in DataBase
	 * 
	 * @param tableName
	 * @param contentValues
	 *            it should represent column names for which you want to set
	 *            values.
	 * @param whereClauseRecord
	 *            it should represent where condition for which you want to set
	 *            values.
	 * @return total number of rows affected which depends upon whereClause
	 */

	public int updateRecord(String tableName, DataRecord contentValues,
			DataRecord whereClauseRecord) {
		open();

		String whereClause = "";
		String[] whereArgs = null;

		ContentValues values = contentValues.getContentValues();

		// A null or empty where record leaves the clause empty, and update then changes every row.
		// For example, {"Session":"s1","key":"k"} gives "Session=? and key=?" with the arguments
		// ["s1","k"].
		if (whereClauseRecord != null && !whereClauseRecord.equals("")) {
			JSONObject where = whereClauseRecord.getjObject();
			Iterator<String> keys = where.keys();
			StringBuilder sb = new StringBuilder();
			ArrayList<String> args = new ArrayList<String>();
			while (keys.hasNext()) {
				String k = keys.next();
				try {
					Object v = where.get(k);
					if (sb.length() > 0)
						sb.append(" and ");
					sb.append(k).append("=?");
					args.add(v.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			whereClause = sb.toString();
			if (!args.isEmpty()) {
				whereArgs = args.toArray(new String[args.size()]);
			}
		}

		int affectedRows = Database.update(tableName, values, whereClause,
				whereArgs);
		close();
		return affectedRows;
	}

	public DataRecord getRecord(Cursor cursor) {
		try {
			DataRecord record = new DataRecord();
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				// Every column is read as a string, so an INTEGER 42 comes back as "42". A SQL
				// NULL puts null, which leaves the key absent.
				record.put(cursor.getColumnName(i), cursor.getString(i));
			}
			return record;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public ArrayList<DataRecord> listRecords(String entityname,
			String[] fields, String groupBy) {
		open();
		ArrayList<DataRecord> list = new ArrayList<DataRecord>();
		Cursor cursor = Database.query(entityname, fields, null, null, groupBy,
				null, null);
		// For an empty result, moveToFirst fails and isAfterLast is true, so the list stays empty.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			DataRecord record = getRecord(cursor);
			list.add(record);
			cursor.moveToNext();
		}

		cursor.close();
		close();
		return list;
	}

	public ArrayList<DataRecord> listRecords(String table, String[] fields,
			String selection, String[] selectionArgs, String groupBy,
			String orderBy) {

		ArrayList<DataRecord> list = new ArrayList<DataRecord>();
		Cursor cursor = open().query(table, fields, selection, selectionArgs,
				groupBy, null, orderBy);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			DataRecord record = getRecord(cursor);
			list.add(record);
			cursor.moveToNext();
		}

		cursor.close();
		close();
		return list;
	}

	public ArrayList<DataRecord> listRecords(boolean distinct, String table,
			String[] fields, String selection, String[] selectionArgs,
			String groupBy, String orderBy) {
		open();
		ArrayList<DataRecord> list = new ArrayList<DataRecord>();
		Cursor cursor = Database.query(distinct, table, fields, selection,
				selectionArgs, groupBy, null, orderBy, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			DataRecord record = getRecord(cursor);
			list.add(record);
			cursor.moveToNext();
		}
		cursor.close();
		close();
		return list;
	}

	public String getPrimarykey(String tablename) {
		open();
		// The key is taken from the first column of the first index SQLite lists. A table whose
		// first listed index does not cover the key column gives a different column.
		Cursor cursor = Database.rawQuery(
				"PRAGMA index_list('" + tablename + "')", null);
		if (!cursor.moveToFirst()) {
			// An INTEGER PRIMARY KEY is the rowid itself and has no index; table_info names it.
			cursor.close();
			cursor = Database.rawQuery("SELECT name FROM pragma_table_info(?) WHERE pk = 1", new String[] { tablename });
			cursor.moveToFirst();
			String pk = cursor.getString(0);
			cursor.close();
			close();
			return pk;
		}
		int index_name_index = cursor.getColumnIndex("name");
		String index_name = cursor.getString(index_name_index);
		cursor.close();
		cursor = Database.rawQuery("PRAGMA index_info('" + index_name + "')",
				null);
		cursor.moveToFirst();
		index_name_index = cursor.getColumnIndex("name");
		String pk = cursor.getString(index_name_index);
		cursor.close();
		close();
		return pk;
	}

	public ArrayList<DataRecord> executeQuery(String query) {
		open();
		ArrayList<DataRecord> list = new ArrayList<DataRecord>();
		Cursor cursor = Database.rawQuery(query, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			DataRecord record = getRecord(cursor);
			list.add(record);
			cursor.moveToNext();
		}
		cursor.close();
		close();
		return list;
	}


	public void AddDataToTableFromQueue(String Session,
			Collection<Data> collection) {
		// The collection must be an ArrayList, or the cast throws ClassCastException.
		for (int Datasessionindex = 0; Datasessionindex < collection.size(); Datasessionindex++) {

			Data nextData = ((ArrayList<Data>) collection)
					.get(Datasessionindex);

			String value = nextData.getData();

			String key = nextData.getKey();

			long time = nextData.getTimestamp().getTime();
			String raw = nextData.getBpm();

			DataRecord sd = new DataRecord();

			try {
				sd.put("Session", Session);
				sd.put("Data", value);

				sd.put("Timestamp", time);
				sd.put("key", key);
				sd.put("raw", raw);

				Date timedate = new Date(time);

				// checkDb selects the target. When false, the row goes to TABLE_DB through
				// addContact; when true, it goes to DATATABLE through addRecord. Either way the
				// database is opened and closed once per element.
				if (checkDb == false) {
					addContact(new Data(value, timedate, key, raw), Session);
				} else {
					addRecord("DATATABLE", null, sd);
				}

			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}

	public void AddToDataTable(String sessionID, Data data) {
		ContentValues values = new ContentValues();
		values.put("Session", sessionID);
		values.put("Data", data.getData());
		values.put("Timestamp", data.getTimestamp().getTime());
		values.put("key", data.getKey());
		values.put("raw", data.getBpm());

		// open() reopens the database where addRecord or addContact closed it.
		long insertId = open().insert("DATATABLE", null, values);

		Database.query("DATATABLE", DatatableColumns, "Id = "
				+ insertId, null, null, null, null);
	}

	public ArrayList<Data> getDataArray(String sessionID) {
		DataArray = new ArrayList<Data>();

		// A null or empty session id gives an empty list. The DataArray field is replaced on every
		// call.
		if (sessionID != null && sessionID.isEmpty() == false) {
			Cursor cursor = open().query("DATATABLE", DatatableColumns,
					"Session = ?", new String[] { sessionID }, null, null, null);

			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				Data data = getDataFromCursor(cursor);

				DataArray.add(data);
				cursor.moveToNext();
			}

			cursor.close();

		}

		return DataArray;
	}

	public Data getDataAtIndex(String sessionID, int index) {
		Data data = null;
		if (sessionID != null && sessionID.isEmpty() == false) {
			Cursor cursor = open().query("DATATABLE", DatatableColumns,
					"Session = ?", new String[] { sessionID }, null, null, null);
			cursor.moveToFirst();
			// The index is zero-based; a position outside the result returns null.
			if (cursor.moveToPosition(index)) {
				data = getDataFromCursor(cursor);
			}
			cursor.close();
		}
		return data;
	}

	/**
	 * These indexes follow DatatableColumns: 0 Id, 1 Session, 2 Data, 3 Timestamp, 4 key, 5 raw.
	 * This differs from the onCreate order used by getDatavaluesFromCursor.
	 */
	private Data getDataFromCursor(Cursor cursor) {
		Data data;

		Date timeStamp = new Date(cursor.getLong(3));

		data = new Data(cursor.getString(2), timeStamp, cursor.getString(4),
				cursor.getString(5));
		data.setId(cursor.getInt(0));

		return data;
	}

	public void clearDataTable() {
		open().delete("DATATABLE", null, null);
	}
	
	public int getDataTableCount(String sessionID) {
		// A null session id is matched as the text "null".
		Cursor cursor = open().query("DATATABLE", DatatableColumns,
				"Session = ?", new String[] { String.valueOf(sessionID) }, null, null, null);
		cursor.moveToFirst();
		int count =  cursor.getCount();
		return count;
	}
}
