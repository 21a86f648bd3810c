/*
 * Opens the app's SQLite database "iad_db" at construction. If that database has no INFINITLOG
 * table, the bundled asset of the same name is written over its file. After that it serves reads
 * and writes for two tables: DATATABLE holds readings keyed by session, and ACTIVITY holds named
 * states linked by a parent id. Every query goes through the one Database field, which the
 * constructor opens writable and close() shuts. onCreate and onUpgrade create or change no tables,
 * so the table layouts come from the bundled file.
 */
package com.pelnotra.smartbluetooth;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelnotra.connection.Data;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

public class MySQLiteHelper extends SQLiteOpenHelper {
	/**
	 * onUpgrade does nothing, so raising this number alters no schema.
	 */
	private static final int DB_VERSION = 1;
    private static final String DB_NAME = "iad_db";
    private String DB_PATH = null;
    
	private SQLiteDatabase Database;
    private Context context;
    
    public static final String TABLE_ACTIVITY = "ACTIVITY";
    public static final String ACT_ID = "id";
    public static final String ACT_LEVEL = "level";
    public static final String ACT_NAME = "name";
    public static final String ACT_PARENT = "parent";
    
    public static final String TABLE_DATATABLE = "DATATABLE";
    public static final String DATATABLE_ID = "Id";
    public static final String DATATABLE_SESSION = "Session";
    public static final String DATATABLE_DATA = "Data";
    public static final String DATATABLE_TIMESTAMP = "Timestamp";
    public static final String DATABASE_KEY = "key";
    public static final String DATABASE_RAW = "raw";

    
    /**
     * The order matters: getDataFromCursor reads columns 2 to 5 by index as Data, Timestamp, key
     * and raw.
     */
    private String[] DatatableColumns = { DATATABLE_ID, DATATABLE_SESSION, DATATABLE_DATA, DATATABLE_TIMESTAMP , DATABASE_KEY, DATABASE_RAW};

    /**
     * Replaced by each getDataArray call, and the list returned is this same object.
     */
    private ArrayList<Data> DataArray;
    
    /**
     * getStateDataFromCursor reads by index in this order. getSubActivityDataArray uses SELECT *,
     * so it relies on the table declaring its columns in this same order.
     */
    private String[] ActivitytableColumns = {ACT_ID, ACT_LEVEL , ACT_NAME , ACT_PARENT}; 
    
    public MySQLiteHelper(Context c) {
    	 super(c, DB_NAME, null, DB_VERSION);
    	 this.context = c;
    	 // On first run, getWritableDatabase calls onCreate, which sets Database and DB_PATH as
    	 // well.
    	 this.Database = this.getWritableDatabase();
 		 DB_PATH = Database.getPath();
 		 // Must run after Database and DB_PATH are set, because it queries the one and writes to
 		 // the other.
 		 this.createDataBase();
	
    }
    
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Only records the handle and its path. No tables are created here.
		this.Database = db;
 		 DB_PATH = Database.getPath();
	}
	
	@Override
	public void onOpen(SQLiteDatabase db) {
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

		 /**
	     * Fills the database from the copy in the assets folder if it has not been filled yet.
	     * */
	    public void createDataBase(){
	    	boolean dbExist = this.doesDatabaseExist(DB_NAME);
	 
	    	if(!dbExist){
	    		try {
					copyDataBase();
				} catch (IOException e) {
					e.printStackTrace();
				}
	 
	    	}
	 
	    }
	 
	    /**
	     * Check if the database already exist to avoid re-copying the file each time you open the application.
	     * @return true if the INFINITLOG table exists
	     */
	    private boolean doesDatabaseExist(String DB_NAME) {
	    	  // Existence is judged by the INFINITLOG table alone, not by the file or by the name
	    	  // passed in.
	    	  Cursor cur = Database.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[] {"INFINITLOG"});
	          cur.moveToFirst();
	    	  return cur.getCount() > 0;

	    }
	 
	    /**
	     * Copies your database from your local assets-folder to the just created empty database in the
	     * system folder, from where it can be accessed and handled.
	     * This is done by transferring byte stream.
	     * */
	    private void copyDataBase() throws IOException {
	    	//Open your local db as the input stream
	    	InputStream myInput = context.getAssets().open(DB_NAME);
	    	//Open the just created empty db as the output stream
	    	OutputStream myOutput = new FileOutputStream(DB_PATH);
	 
	    	//transfer bytes from the inputfile to the outputfile
	    	byte[] buffer = new byte[1024];
	    	int length;
	    	// read returns -1 at end of stream, and the loop also stops on 0.
	    	while ((length = myInput.read(buffer))>0){
	    		myOutput.write(buffer, 0, length);
	    	}
	 
	    	//Close the streams
	    	myOutput.flush();
	    	myOutput.close();
	    	myInput.close();
	 
	    }

 
	    /**
	     * Replaces the handle that every other method uses with a fresh read-write open of the
	     * file at DB_PATH.
	     */
	    public void openDataBase() throws SQLException{
	    	//Open the database
	        Database = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);
	    	
	    }
	 
	    @Override
		public synchronized void close() {
	 
	    	    // The direct handle is closed first, then the helper's own handle through
	    	    // super.close().
	    	    if(Database != null && Database.isOpen())
	    	    	Database.close();
	 
		    super.close();
	 
		}


		
	 public boolean isDatasetEmpty()
	    {
		 boolean isEmpty = false;
		 
	        // Counts rows across all sessions. If the cursor is null, the method reports not
	        // empty.
	        String get_datatable_count = "SELECT COUNT(*) FROM " + TABLE_DATATABLE;
	        Cursor cur = Database.rawQuery(get_datatable_count, null);
	        if (cur != null) {
	            cur.moveToFirst(); //get row count
	            
	            isEmpty = cur.getInt(0) == 0 ; //if row count == 0, table is empty
	            cur.close();
	        }

	        return isEmpty;
	    }	 

	    /**
	     * ArrayToSave must really be an ArrayList, or the cast throws ClassCastException. Each row
	     * is inserted on its own, without a transaction, and an empty collection inserts nothing.
	     */
	    public void AddDataToTableFromQueue(String SessionID, Collection<Data> ArrayToSave)
	    {
	    	// Walk the array
	    	for (int i=0; i < ArrayToSave.size(); i++) {
	    		Data nextData = ((ArrayList<Data>) ArrayToSave).get(i);
	    		String value = nextData.getData();
	    		String key = nextData.getKey();
	    		// Stored as epoch milliseconds. A null timestamp throws NullPointerException.
	    		long timestamp = nextData.getTimestamp().getTime();
	    		String raw = nextData.getBpm();
	    		
    			ContentValues values = new ContentValues();
	    		values.put(DATATABLE_SESSION, SessionID);
	    		values.put(DATATABLE_DATA, value);
	    		values.put(DATATABLE_TIMESTAMP, timestamp);
	    		values.put(DATABASE_KEY, key);
	    		values.put(DATABASE_RAW, raw);
	    		
	        	// insert returns -1 on failure. The follow-up query then matches no row and is
	        	// closed with no effect.
	        	long insertId = Database.insert(TABLE_DATATABLE, null, values);
	            @SuppressWarnings("unused")
				Cursor cursor = Database.query(TABLE_DATATABLE,DatatableColumns, DATATABLE_ID  + " = " + insertId, null, null, null, null);
	            cursor.close();
	    	}

	    }
	    
	    
	    /**
	     * The single-record form of AddDataToTableFromQueue, writing the same five columns.
	     */
	    public void AddToDataTable(String SessionID, Data data)
	    {
    		ContentValues values = new ContentValues();
    		values.put(DATATABLE_SESSION, SessionID);
    		values.put(DATATABLE_DATA, data.getData());
    		values.put(DATATABLE_TIMESTAMP, data.getTimestamp().getTime());
    		values.put(DATABASE_KEY,data.getKey());
    		values.put(DATABASE_RAW,data.getBpm());

        	long insertId = Database.insert(TABLE_DATATABLE, null, values);
            @SuppressWarnings("unused")
			Cursor cursor = Database.query(TABLE_DATATABLE,DatatableColumns, DATATABLE_ID  + " = " + insertId, null, null, null, null);
            cursor.close();
	    }

	    /**
	     * get all records from a specified session from TABLE_DATATABLE
	     *
	     * @return list
	     */    
	    public ArrayList<Data> getDataArray(String SessionID)
	    {
	    	this.DataArray = new ArrayList<Data>();
	    	// A null or empty session id returns an empty list without querying.
	    	if (SessionID != null && ! SessionID.isEmpty()) {

				Cursor cursor = Database.query(TABLE_DATATABLE,
						DatatableColumns, DATATABLE_SESSION + " = ?",
						new String[] { SessionID }, null, null, null);

				// On an empty result, isAfterLast is already true, so the loop body never runs.
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					Data data = this.getDataFromCursor(cursor);
					this.DataArray.add(data);
					cursor.moveToNext();
				}

				cursor.close();
			}

	    	return this.DataArray;
	    }

	    /**
	     * get a data record for a specified session from TABLE_DATATABLE
	     *
	     * @return data
	     */    
	    public Data getDataAtIndex(String SessionID, int index)
	    {
	    	Data data = null;
	    	if (SessionID != null && ! SessionID.isEmpty()) {
				Cursor cursor = Database.query(TABLE_DATATABLE,
						DatatableColumns, DATATABLE_SESSION + " = ?",
						new String[] { SessionID }, null, null, null);

				cursor.moveToFirst();
	    		// moveToPosition returns false for a negative index or one at or past the row
	    		// count, and the method then returns null. There is no ORDER BY, so the index
	    		// follows the order in which the query returns rows.
	    		if (cursor.moveToPosition(index))
	    		{
					data = this.getDataFromCursor(cursor);
	    		}

				cursor.close();
			}

	    	return data;
	    }
	    
	    
	    
	    private Data getDataFromCursor(Cursor cursor) {
	    	// Builds Data from the data text, the millisecond timestamp, the key and the raw
	    	// value.
	    	return new Data(cursor.getString(2), new Date(cursor.getLong(3)), cursor.getString(4), cursor.getString(5));
	    }
	    
	    /**
	     * Delets all records from TABLE_DATATABLE
	     */
	    public void clearDataTable(){
	         
	    	// Deletes the rows of every session, not only the current one.
	    	Database.delete(TABLE_DATATABLE,null,null);

	    }

	    public int getDataTableCount(String SessionID)
	    {
	        // String.valueOf(null) yields "null", so a null id counts rows whose Session is the
	        // text "null".
	        Cursor cursor = Database.query(TABLE_DATATABLE, DatatableColumns, DATATABLE_SESSION  + " = ?", new String[] { String.valueOf(SessionID) }, null, null, null);
		    cursor.moveToFirst();

		    int count = cursor.getCount();
		    cursor.close();
		    return count;
	    }	    

	    public void AddToActivityTable(State state)
	    {
    		ContentValues values = new ContentValues();
    		// id is not set here, so its value is whatever the table assigns on insert.
    		values.put(ACT_LEVEL,state.getLevel());
    		values.put(ACT_NAME, state.getName());
    		values.put(ACT_PARENT,state.getParent());

        	long insertId = Database.insert(TABLE_ACTIVITY, null, values);
            @SuppressWarnings("unused")
			Cursor cursor = Database.query(TABLE_ACTIVITY,ActivitytableColumns, ACT_ID  + " = " + insertId, null, null, null, null);
            cursor.close();
	    }
	    
	  //get single activity record
	    State Get_single_Record(int id) {

	        // When no row matches, the getString calls below throw
	        // CursorIndexOutOfBoundsException.
	        Cursor cursor = Database.query(TABLE_ACTIVITY,new String[] { ACT_ID, ACT_LEVEL,ACT_NAME, ACT_PARENT }, ACT_ID + "=? ",new String[] { String.valueOf(id) }, null, null, null, null);
	        if(cursor!=null)
	            cursor.moveToFirst();
	        State state = new State(Integer.parseInt(cursor.getString(0)),Integer.parseInt(cursor.getString(1)), cursor.getString(2),Integer.parseInt(cursor.getString(3)));
	        cursor.close();
	        return state;
	    }

	   // delete single record by id 
	    public void deleterecord(int id) {

	        // Deleting an id that does not exist changes nothing.
	        Database.delete(TABLE_ACTIVITY, ACT_ID+ " = ? ", new String[] { String.valueOf(id) });

	    }

	    /**
	     * Only the name is updated. The return value is the number of rows changed, 0 when the id
	     * is not found.
	     */
	    public int Update_Record(State State) {
	        ContentValues values = new ContentValues();
	        values.put(ACT_NAME,State.getName());

	        return Database.update(TABLE_ACTIVITY, values, ACT_ID + " = ? ",  new String[] { String.valueOf(State.getId()) });
	    }
	    
	    public ArrayList<State> getSubActivityDataArray(int parentID)
	    {
		    	ArrayList<State> ActDataArray = new ArrayList<State>();
		    	// parentID is an int, so concatenating it yields only digits and an optional minus
		    	// sign.
		    	String selectQuery = "SELECT  * FROM " + TABLE_ACTIVITY + " WHERE " + ACT_PARENT + " = " + parentID; 
		    	
		    	Cursor cursor= Database.rawQuery(selectQuery, null);

		    	cursor.moveToFirst();
		    	
				// Walk the cursor and build a record for each row
				while (!cursor.isAfterLast()) {
				   	State data = this.getStateDataFromCursor(cursor);
					ActDataArray.add(data);
					cursor.moveToNext();
				} 
				
				// Close the cursor
				cursor.close();
				
				return ActDataArray;
		    }
		    
		    private State getStateDataFromCursor(Cursor cursor) {
		    		// Each id, level and parent column must hold an integer string. A null or
		    		// non-numeric value throws NumberFormatException.
		    	return new State(Integer.parseInt(cursor.getString(0)), Integer.parseInt(cursor.getString(1)),
		    			cursor.getString(2), Integer.parseInt(cursor.getString(3)));
		    }
	    
	    
	
}
