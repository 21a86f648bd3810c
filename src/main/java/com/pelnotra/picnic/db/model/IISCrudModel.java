/*
 * Declares the record operations a model has to offer: listing with or without a filter, adding,
 * updating and deleting.
 */
package com.pelnotra.picnic.db.model;

import com.pelnotra.picnic.db.DataRecord;

import java.util.ArrayList;

public interface IISCrudModel {
	
	/**
	 * ISCrudModel implements this shorter form by passing null for both the selection and its
	 * arguments.
	 */
	public ArrayList<DataRecord> listRecords(String entityname, String[] fields,
			String groupby,String orderby);
	
	public ArrayList<DataRecord> listRecords(String entityname, String[] fields,String selection,String[] selectionArgs,
			String groupby,String orderby);
	public void addRecord(String tablename, String nullColumnHack,DataRecord data);
	public void updateRecord(String tablename, String primarykeyname,
			DataRecord record);
	public void deleteRecord(String tablename, String primarykey,
			DataRecord record);
}
