/*
 * Lazily created shared holder of a MySQLiteHelper that reads a session's synced data rows; the
 * helper must be set through setDbHelper before getSyncedDataForSession is called.
 */
package com.pelnotra.connection;

import android.content.Context;

import com.pelnotra.log.InfinitLog.InfinitLog;
import com.pelnotra.smartbluetooth.MySQLiteHelper;

import java.util.ArrayList;

public class DatabasesSyncManager {
	private static DatabasesSyncManager singleton = null;
	 private MySQLiteHelper dbHelper;

	public static DatabasesSyncManager getSingleton(Context context) {
		if (singleton == null) {
			singleton = new DatabasesSyncManager(context);
			return singleton;
		} else {
			return singleton;
		}
	}
	public DatabasesSyncManager(Context context) {
		
	}
	
	public ArrayList<Data> getSyncedDataForSession(String SessionID) {
		InfinitLog.L("com.session_moniter", "SessionGetSynced"+SessionID, "i");

		return dbHelper.getDataArray(SessionID);

	}
	public MySQLiteHelper getDbHelper() {
		return dbHelper;
	}
	public void setDbHelper(MySQLiteHelper dbHelper) {
		this.dbHelper = dbHelper;
	}
		


	
}
