/*
 * Acts as the base model. Its record operations go to the shared DatabaseManager, and it provides
 * default hooks for the data array and the field list. Subclasses override these hooks to store
 * real values. It also reads a record's JSON key names.
 */
package com.pelnotra.picnic.db.model;

import android.database.sqlite.SQLiteDatabase;

import com.pelnotra.picnic.db.DataRecord;
import com.pelnotra.picnic.db.DatabaseManager;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;

public abstract class ISCrudModel implements IISCrudModel {

	private SQLiteDatabase database;
	/**
	 * Fetched when the object is built. The subclasses declare their own dbHelper and database
	 * fields, so their open and close use those fields, not these private ones.
	 */
	private DatabaseManager dbHelper = DatabaseManager.getSingleton();
	
	public SQLiteDatabase open() {
		database = dbHelper.open();
		return database;
	}

	public void close() {
		if (database != null && database.isOpen())
			database.close();
	}

	@Override
	public ArrayList<DataRecord> listRecords(String entityname,
			String[] fields, String groupby, String orderBy) {

		// A null selection and null arguments put no filter on the query, so every row of the
		// entity is listed.
		return dbHelper.listRecords(entityname, fields, null, null, groupby, orderBy);
	}
	
	@Override
	public ArrayList<DataRecord> listRecords(String entityname,
			String[] fields, String selection,String[] selectionArgs,String groupby,String orderBy) {
		
		return dbHelper.listRecords(entityname, fields, selection,selectionArgs,groupby,orderBy);
	}
	
	public ArrayList<DataRecord> listRecords(boolean distinct,String table,String[] fields,String selection,String[] selectionArgs,String groupBy,String orderBy) {
		return dbHelper.listRecords(distinct, table, fields, selection, selectionArgs, groupBy, orderBy);
	}
	
	@Override
	public void addRecord(String tablename, String nullColumnHack,
			DataRecord data) {
		dbHelper.addRecord(tablename, nullColumnHack, data);
	}
	
	@Override
	public void deleteRecord(String tablename, String primarykey,DataRecord record) {
		try {
			dbHelper.deleteRecord(tablename, primarykey, record);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void updateRecord(String tablename, String primarykeyname,
			DataRecord record) {
		try {
			dbHelper.updateRecord(tablename, primarykeyname, record);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public ArrayList<DataRecord> getCategoryList(String table_name,String category) {
		
		// The names are quoted as identifiers, with their quotes doubled, so the column's values
		// come back rather than its name.
		String query = "SELECT DISTINCT" + "\"" + String.valueOf(category).replace("\"", "\"\"") + "\"" + "FROM" + "\"" + String.valueOf(table_name).replace("\"", "\"\"") + "\"";
		return dbHelper.executeQuery(query);
	}
	
	/**
	 * Default does nothing; CategoryCrudModel and CrudListModel override it to keep the list.
	 */
	public void setDataArray(ArrayList<DataRecord> arr) {
		
	}
	
	/**
	 * Returns null unless a subclass overrides it; GridAdapter calls size on the result, so a
	 * model used with the grid has to override this.
	 */
	public ArrayList<DataRecord> getDataArray() {
		return null;
	}

	public String[] getFieldsArray() {
	    return null;
	}
	
	/**
	 * Does nothing here; CrudListModel overrides it, while CategoryCrudModel stores its fields
	 * through its own setSelectedFields.
	 */
	public void setSelectedFieldsArray(String[] arr) {
		
	 }
	
	/**
	 * Returns the keys in the order the JSONObject iterator gives them; a record with no keys
	 * gives an empty list.
	 */
	public ArrayList<String> GetKeyNamesInDataRecord(DataRecord record) {

		ArrayList<String> KeyNames = new ArrayList<String>();
		Iterator<String> keys = record.getjObject().keys();
	
		while( keys.hasNext() ) {
		   String key = keys.next();
		   KeyNames.add(key);
		}
		return KeyNames;		
	}
}
