/*
 * Gives the category screen one shared model that passes list queries and primary-key lookups to
 * the shared DatabaseManager. It also keeps the last loaded rows and the chosen field names so the
 * grid can read them back. A caller gets the instance from getSingleton, stores rows with
 * setDataArray and fields with setSelectedFields, then reads them through getDataArray and
 * getFieldsArray.
 */
package com.pelnotra.picnic.db.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.pelnotra.picnic.db.DataRecord;
import com.pelnotra.picnic.db.DatabaseManager;

import java.util.ArrayList;

public class CategoryCrudModel extends ISCrudModel {

	private SQLiteDatabase database;
	private DatabaseManager dbHelper;
	/**
	 * Built on the first getSingleton call and returned on every later call, so all callers share
	 * one data array and one field list.
	 */
	private static CategoryCrudModel singleton;
	private ArrayList<DataRecord> dataArray;
	private String[] selectedFields;

	/**
	 * The Context is not kept; the database comes only from DatabaseManager's own singleton.
	 */
	protected CategoryCrudModel(Context ctx) {
		dbHelper = DatabaseManager.getSingleton();
	}
	
	public static CategoryCrudModel getSingleton(Context ctx) {
		if (singleton == null) {
			singleton = new CategoryCrudModel(ctx);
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
		// Closes only the handle this instance got from its own open; once that handle is closed,
		// a second call does nothing.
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
	
	public String getPrimaryKey(String tableName) {
		return dbHelper.getPrimarykey(tableName);
	}

	/**
	 * Stores the caller's list itself, or null; getDataArray hands back that same reference.
	 */
	public void setDataArray(ArrayList<DataRecord> arr) {
		dataArray = arr;
	}

	public ArrayList<DataRecord> getDataArray() {
		return dataArray;
	}

	public String[] getFieldsArray() {
		return this.selectedFields;
	}
	
	/**
	 * The name differs from the base class's setSelectedFieldsArray, so this is the only setter
	 * that fills the field read by getFieldsArray.
	 */
	public void setSelectedFields(String[] selectedFields) {
		this.selectedFields = selectedFields;
	}
}
