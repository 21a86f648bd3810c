/*
 * Holds the shared model behind the list screen. Every query, insert, update and delete is passed
 * on to DatabaseManager. It also keeps three values for the UI to share: the loaded rows, the
 * category rows and the selected field names. Callers get the single instance from getSingleton
 * and set these values before any view reads them.
 */
package com.pelnotra.picnic.db.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.pelnotra.picnic.db.DataRecord;
import com.pelnotra.picnic.db.DatabaseManager;

import java.util.ArrayList;

import org.json.JSONException;

public class CrudListModel extends ISCrudModel {

	private SQLiteDatabase database;
	private DatabaseManager dbHelper;
	/**
	 * Created on the first getSingleton call and reused after that; the Context given to it is
	 * ignored.
	 */
	private static CrudListModel singleton;
	private ArrayList<DataRecord> dataArray;
	private ArrayList<DataRecord> categoryArray;
	private String[] selectedFields;

	protected CrudListModel(Context ctx) {
		dbHelper = DatabaseManager.getSingleton();
	}
	
	public static CrudListModel getSingleton(Context ctx) {
		if (singleton == null) {
			singleton = new CrudListModel(ctx);
		}
		return singleton;
	}

	@Override
	public SQLiteDatabase open() {
		database = dbHelper.open();
		return database;
	}

	@Override
	public void close() {
		// Closes only the handle from this instance's open; a null or already closed handle is
		// left alone.
		if (database != null && database.isOpen())
			database.close();
	}

	@Override
	public ArrayList<DataRecord> listRecords(String entityname,
			String[] fields, String selection, String[] selectionArgs, String groupby, String orderBy) {

		return dbHelper.listRecords(entityname, fields, selection, selectionArgs, groupby, orderBy);
	}
	
	@Override
	public ArrayList<DataRecord> listRecords(boolean distinct,String table,String[] fields,String selection,String[] selectionArgs,String groupBy,String orderBy) {
		return dbHelper.listRecords(distinct, table, fields, selection, selectionArgs, groupBy, orderBy);
	}
	
	@Override
	public void addRecord(String tablename, String nullColumnHack,
			DataRecord data) {
		dbHelper.addRecord(tablename, nullColumnHack, data);
	}
	
	/**
	 * A JSONException raised while building the delete is printed and dropped, so the method
	 * returns normally and the caller cannot tell the row was kept.
	 */
	@Override
	public void deleteRecord(String tablename, String primarykey,
			DataRecord record) {
		try {
			dbHelper.deleteRecord(tablename, primarykey, record);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * As with deleteRecord, a JSONException is printed and the update simply does not happen, with
	 * no error reaching the caller.
	 */
	@Override
	public void updateRecord(String tablename, String primarykeyname,
			DataRecord record) {
		try {
			dbHelper.updateRecord(tablename, primarykeyname, record);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Calls the overridden deleteRecord above, so it gets the same behaviour of printing and
	 * dropping a JSONException.
	 */
	public void deleteCrudRecord(String tablename, String primarykey,
			DataRecord record) {
		deleteRecord(tablename, primarykey, record);
	}
		
	public  void updateCrudRecord(String tablename, String primarykey,DataRecord record){
			updateRecord(tablename, primarykey, record);
	}
	
	public String getPrimaryKey(String tableName) {
		return dbHelper.getPrimarykey(tableName);
	}
	
	@Override
	public ArrayList<DataRecord> getCategoryList(String table_name,String category) {
		
		// The names are quoted as identifiers, with their quotes doubled, so the column's values
		// come back rather than its name.
		String query = "SELECT DISTINCT" + "\"" + String.valueOf(category).replace("\"", "\"\"") + "\"" + "FROM" + "\"" + String.valueOf(table_name).replace("\"", "\"\"") + "\"";
		// With category size and table items, the query reads SELECT DISTINCT"size"FROM"items";
		// the quotes mark where each name starts and ends, so no spaces are needed, and a null
		// name becomes the text null through String.valueOf.
		return dbHelper.executeQuery(query);
	}

	public ArrayList<DataRecord> getDataArray() {
		return this.dataArray;
	}

	public void setDataArray(ArrayList<DataRecord> dataArray) {
		// The field refers to the caller's own list, or null, so later changes to that list are
		// seen by readers of the model.
		this.dataArray = dataArray;
	}

	public String[] getFieldsArray() {
		return this.selectedFields;
	}

	public void setSelectedFieldsArray(String[] selectedFields) {
		this.selectedFields = selectedFields;
	}

	/**
	 * Nothing in this class fills this list; it holds only what setCategoryArray last stored.
	 */
	public ArrayList<DataRecord> getCategoryArray() {
		return this.categoryArray;
	}

	public void setCategoryArray(ArrayList<DataRecord> categoryArray) {
		// As with setDataArray, the field is the caller's list.
		this.categoryArray = categoryArray;
	}
}
