/*
 * Base for device connections. It keeps named `DataQueue`s of timestamped samples and routes each
 * sample either into its queue or straight into the database, depending on
 * `Workspace.EnableQueues`. Subclasses implement the lifecycle methods and feed samples through
 * `addToQueue` or `addToQueueWithKey`. Queued samples are written to the database in bulk when the
 * static `WriteToDB` flag is set, and `getCurrentData` pulls one time-aligned sample from each
 * queue. Before any database write, `setDbHelper` and `setSessionName` must have been called.
 */
package com.pelnotra.picnic.BluetoothConnections;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.pelnotra.picnic.db.DatabaseManager;
import com.pelnotra.picnic.ui.UserPrefs;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class Connection {

    private boolean mConnected = false;
    /**
     * Replaced by the constructor's key, so each subclass names its own default queue.
     */
    private String DEFAULT_QUEUE = "DEFAULT_QUEUE";
    private String sessionName;
    private DatabaseManager dbHelper;

    /**
     * Static, so setting it affects every connection. It is reset inside `AddToTableFromQueue`.
     */
    public static boolean WriteToDB = false;
    /**
     * Saved to preferences on every `addToQueue` call.
     */
    public int datatype = 0;
    public boolean enableDB = false;

    protected ConnectionObserver observer;
    /**
     * A `HashMap`, so iteration order, and therefore the column order in `getCurrentData`, is not
     * the order in which queues were added. It is non-null after construction because the
     * constructor calls `addQueue`.
     */
    protected Map<String, DataQueue> queues;

    private Context context;

    public Context getContext() { return context; }

    /**
     * Calls `addQueue` before subclass fields are initialised. That still works because
     * `getClass()` reports the runtime subclass name for `OWNER_TAG`.
     */
    public Connection(Context ctx, String defaultKey) {

        this.context = ctx;
        DEFAULT_QUEUE = defaultKey;
        addQueue(DEFAULT_QUEUE);
    }

    public int getDatatype() {
        return datatype;
    }

    public void setDatatype(int datatype) {
        this.datatype = datatype;
    }

    public void setDbHelper(DatabaseManager dbhelper) {
        this.dbHelper = dbhelper;
    }

    public DatabaseManager getDbHelper() {
        return dbHelper;
    }

    /**
     * Returns the new queue only when it had to create one. For an existing key it returns null,
     * not the existing queue.
     */
    public DataQueue addQueue(String key) {
        if (queues == null) {
            queues = new HashMap<String, DataQueue>();
        }
        DataQueue queue = null;
        if (!queues.containsKey(key)) {
            queue = new DataQueue();
            queue.OWNER_TAG = this.getClass().getSimpleName();

            queues.put(key, queue);
        }
        return queue;
    }

    public void setObserver(ConnectionObserver observer) {
        this.observer = observer;
    }

    /**
     * Unlike `addToQueueWithKey`, this creates the queue if it is missing, and it also writes
     * `datatype` to preferences on every sample.
     */
    protected void addToQueue(String qname, String value, Date timestamp,String BPM,String IsRead) {
        addQueue(qname);

        addToQueueWithKey(qname, value, timestamp, BPM , IsRead);
        saveDataType();
    }

    public void putPrefs(String bpm,boolean isread)
    {
        UserPrefs.setString("bpm",bpm);
        UserPrefs.setBoolean("isread", isread);
    }
    /**
     * The key must already be registered, because `queues.get` is used directly. If
     * `Workspace.EnableQueues` is false, the sample is buffered, with `bpm` stored in the sample's
     * raw field. If it is true, queues are bypassed and each sample is written to the database
     * under `sessionName`.
     */
    protected void addToQueueWithKey(String qname, String value, Date timestamp,String bpm,String IsRead) {
        if (!Workspace.EnableQueues) {
            DataQueue queue = queues.get(qname);
            queue.add(value, timestamp, qname, bpm);
            AddToTableFromQueue(queue);

        } else {
            Data sample = new Data(value, timestamp, qname);
            dbHelper.AddToDataTable(sessionName, sample);
        }
    }

    private void AddToTableFromQueue(DataQueue queue){
        // WriteToDB is static and shared by all connections. The first connection to add a sample
        // after it is set drains all its own queues to the database, clears them and resets the
        // flag.
        if(WriteToDB){
            try {
                // `drainTo` already empties each queue; `clearQueues` then discards anything added
                // meanwhile. On `InterruptedException` the flag stays set, so the next sample
                // retries the write.
                for (DataQueue each : queues.values())
                    dbHelper.AddDataToTableFromQueue(sessionName, each.getQueueData());
                clearQueues();
                WriteToDB = false;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Converts the preference, in samples per second, to milliseconds per sample using integer
     * division. For example, 50 gives 20 and 3 gives 333.
     */
    public long getSampleRate() {
        int numSamplesPerSec = UserPrefs.getInt(ConnectionPrefString.PREF_SESS_RATE);
        return 1000 / numSamplesPerSec;
    }

    public void clearQueues() {
        Iterator<DataQueue> itr = queues.values().iterator();
        while (itr.hasNext()) {
            DataQueue nextQueue = itr.next();
            nextQueue.clear();
        }
    }

    public String DeviceName() {
        return UserPrefs.getString(ConnectionPrefString.BT_DEVICE_NAME);
    }

    /**
     * True only if every queue's last sample is at or after `timestamp`. The loop stops at the
     * first stale queue.
     */
    public boolean isUpdated(Date timestamp) {
        boolean updated = true;
        Iterator<DataQueue> itr = queues.values().iterator();
        while (itr.hasNext()) {
            DataQueue nextQueue = itr.next();
            updated = nextQueue.isUpdated(timestamp);
            if (!updated) {
                break;
            }
        }
        return updated;
    }

    /**
     * Returns data from queue until the time for all queues are with-in taken precision values
     */
    public String getCurrentData(Date timestamp, int precisMillis) {
        String result = "";
        Log.i("com.inneractive","Inside getCurrentData - "+ timestamp.toString());
        Iterator<DataQueue> itr = queues.values().iterator();
        while (itr.hasNext()) {
            DataQueue nextQueue = itr.next();
            Log.i("com.inneractive","Inside getCurrentData - Getting from queue"+nextQueue.OWNER_TAG);
            Data currentData = nextQueue.pollUntilTime(timestamp, precisMillis);
            if (currentData != null) {
                result = result + ","+currentData.getData();
            }
        }
        return result;
    }

    public String getSessionName() {
        return sessionName;
    }

    public void setSessionName(String sessionName) {
        this.sessionName = sessionName;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public void setConnected(boolean connectionState) {
        mConnected = connectionState;
    }

    public void res() {

    }

    public abstract void startConnection();

    public abstract void destroyConnection();

    public abstract void resumeConnection();

    public abstract void pauseConnection();

    public abstract void readData();

    /**
     * Returns null when the preference is missing and an empty list when none are selected; both
     * cases show a toast. Because of the toast, it must be called on a thread with a Looper.
     */
    public  ArrayList<String> getcharUUIDfromSP() {
        ArrayList<String> charUuid = UserPrefs.getArrayList(ConnectionPrefString.SELECTED_CHARS_STRING);
        if (charUuid != null) {
            if (charUuid.size() == 0) {

                Toast.makeText(context, "Go To->Menu->BLE-4\nSelect Atleast 1 Characteristics", Toast.LENGTH_SHORT).show();
                charUuid = new ArrayList<>(0);
            }
        } else {
            Toast.makeText(context, "Go To->Menu->BLE-4\nSelect Atleast 1 Characteristics", Toast.LENGTH_SHORT).show();
        }
        return charUuid;


    }

	public String getServiceUUIDfromSp() {
		return UserPrefs.getString(ConnectionPrefString.SELECTED_SERVICE_STRING);
	}
	/**
	 * Stores the current `datatype` under `DATA_TYPE` so other components can read which kind of
	 * data was last added.
	 */
	private void saveDataType() {
		UserPrefs.setInt(ConnectionPrefString.DATA_TYPE,getDatatype());
	}

}
