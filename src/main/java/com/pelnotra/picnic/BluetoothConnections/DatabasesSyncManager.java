/*
 * Loads rows from a database table through `DatabaseManager` and converts them into `Data`
 * objects. A single shared instance is created lazily, and `setDbHelper` must be called before any
 * query.
 */
package com.pelnotra.picnic.BluetoothConnections;

import android.content.Context;

import com.pelnotra.picnic.db.DataRecord;
import com.pelnotra.picnic.db.DatabaseManager;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;

public class DatabasesSyncManager {

    private static DatabasesSyncManager singleton = null;

    private DatabaseManager dbHelper;

    /**
     * Created on the first call; later calls return the same instance and ignore the context.
     */
    public static DatabasesSyncManager getSingleton(Context mcontext) {
        if (singleton == null) {
            singleton = new DatabasesSyncManager(mcontext);
            return singleton;
        } else {
            return singleton;
        }
    }


    /**
     * Public, so separate instances can still be made; each starts with no `dbHelper`.
     */
    public DatabasesSyncManager(Context instance) {
    }


    /**
     * Reads every row of the named table.
     */
    public ArrayList<Data> getSyncedDataForSession(String SessionID, String TableName) {

        String quer = ("SELECT * FROM " + TableName);

        ArrayList<DataRecord> datalist = dbHelper.executeQuery(quer);

        return getarrayOfdataFromDataRecord(datalist);
    }

    /**
     * Each row needs key, Data, Timestamp and raw fields, with Timestamp in epoch milliseconds;
     * for example, "1500" gives 1.5 s after the epoch. A row whose lookup throws `JSONException`
     * is skipped.
     */
    private ArrayList<Data> getarrayOfdataFromDataRecord(ArrayList<DataRecord> datalist) {
        ArrayList<Data> sample = new ArrayList<Data>();
        for (int i = 0; i < datalist.size(); i++) {
            DataRecord s = datalist.get(i);

            try {
                String key = s.get("key").toString();
                String datas = s.get("Data").toString();
                String timestamp = s.get("Timestamp").toString();
                String raw = s.get("raw").toString();
                long timeInMills = Long.parseLong(timestamp);
                Date time = new Date(timeInMills);
                Data data = new Data(datas, time, key, raw);
                sample.add(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return sample;
    }

    public DatabaseManager getDbHelper() {
        return dbHelper;
    }

    public void setDbHelper(DatabaseManager dbHelper) {
        this.dbHelper = dbHelper;
    }
}
