/*
 * Base class for sensor connections. It keeps named DataQueues of timestamped samples and routes
 * each new sample either into a queue or straight into the SQLite session table, depending on
 * Workspace.EnableQueues. On the queue path, the static WriteToDB flag makes an add drain all of
 * the connection's queues into the table. Readers pull time-aligned samples with getCurrentData.
 * setDbHelper and setSessionName must be called before any sample reaches the database.
 */
package com.pelnotra.connection;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.pelnotra.log.InfinitLog.IADLogHelper;
import com.pelnotra.log.InfinitLog.InfinitLog;
import com.pelnotra.smartbluetooth.IADSettingsActivity;
import com.pelnotra.smartbluetooth.MainDeviceListactivity;
import com.pelnotra.smartbluetooth.MySQLiteHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public abstract class Connection {

	private boolean mConnected = false;

	private String sessionName;

	/**
	 * Created lazily by addQueue, which the constructor calls, so the map exists before subclass
	 * constructors add their own queues.
	 */
	protected Map<String, DataQueue> queues;

	protected ConnectionObserver observer;

	private Context context;

	private MySQLiteHelper dbHelper;

	public Context getContext() {
		return context;
	}

	private IADLogHelper LogManager;

	/**
	 * Static, so setting it from one connection can trigger a flush in whichever connection adds
	 * next.
	 */
	public static boolean WriteToDB = false;

	private String DEFAULT_QUEUE = "DEFAULT_QUEUE";

	public int datatype = 0;

	private SharedPreferences prefs;

	public int getDatatype() {
		return this.datatype;
	}

	public void setDatatype(int datatype) {
		this.datatype = datatype;
		}

	public Connection(Context context, String DEFAULT_KEY) {
		this.context = context;
		// The key replaces the field's initial value; BHConnection passes "BH3_KEY".
		this.DEFAULT_QUEUE = DEFAULT_KEY;
		addQueue(DEFAULT_QUEUE);
		LogManager = new IADLogHelper(context);
		
		
		prefs = PreferenceManager.getDefaultSharedPreferences(context);

	}

	public void setDbHelper(MySQLiteHelper dbh) {
		this.dbHelper = dbh;

	}

	public MySQLiteHelper getDbHelper() {
		return this.dbHelper;

	}

	public boolean isConnected() {
		return mConnected;
	}

	public void setConnected(boolean connected) {
		mConnected = connected;
	}

	/**
	 * Returns the new queue, or null when the name already exists; the existing queue is not
	 * returned.
	 */
	public DataQueue addQueue(String queueName) {
		if (queues == null) {
			queues = new HashMap<String, DataQueue>();
		}

		DataQueue node = null;

		if (!queues.containsKey(queueName)) {
			node = new DataQueue();
			// The owner tag is the runtime class name, for example BHConnection, and it appears in
			// DataQueue's "no sample" strings.
			node.OWNER_TAG = getClass().getSimpleName();
			queues.put(queueName,
					node);
		}

		return node;

	}

	public void setObserver(ConnectionObserver observer) {
		this.observer = observer;

	}

	protected void addToQueue(String queueName, String data, Date timestamp,
			String heartrate, String read) {
		// Makes sure the queue exists, because addToQueueWithKey looks it up without creating it.
		addQueue(queueName);
		addToQueueWithKey(queueName, data, timestamp, heartrate,read);
		saveDataType();


	}

	public void putPrefs(String hr, boolean isRead){
			prefs.edit().putString("bpm", hr).commit();
			prefs.edit().putBoolean("isread", isRead).commit();

	}
	protected void addToQueueWithKey(String queName, String data,
			Date timestamp, String hr,String isRead) {

		if (!(Workspace.EnableQueues)) {
			InfinitLog.L("com.session_moniter", "add to queue -key :" + queName,
					"i");
			// The queue must already exist, either from the constructor, addQueue or addToQueue.
			DataQueue node = queues.get(queName);
			node.add(data, timestamp, queName, hr);
			AddToTableFromQueue(node);

		} else {
			InfinitLog.L("com.session_moniter", "add to DB -key :" + queName,
					"i");
			// On this path the hr value is not stored, unlike the queue path, which passes it as
			// bpm.
			Data dt = new Data(data, timestamp, queName);
			dbHelper.AddToDataTable(sessionName, dt);

		}

	}
	


	/**
	 * WriteToDB is static and shared by all connections. The first add after it is set drains every
	 * queue of this connection to the table, clears them, and resets the flag.
	 */
	private void AddToTableFromQueue(DataQueue node) {

		if (WriteToDB) {
			try {
				for (DataQueue queue : queues.values())
					dbHelper.AddDataToTableFromQueue(sessionName,
							queue.getQueueData());

				// clearing the queue after data saved
				clearQueues();
				WriteToDB = false;
			} catch (InterruptedException e) {
				// WriteToDB stays true here, so the next add tries to flush again.
				e.printStackTrace();
			}
		}

	}

	public abstract void readData();

	public abstract void startConnection();

	public abstract void destroyConnection();

	public abstract void resumeConnection();

	public abstract void pauseConnection();

	public long getSampleRate() {
		// Converts samples per second into a period in ms with integer division; for example, 4
		// gives 250 and 3 gives 333.
		int numSamplesPerSec = prefs.getInt(IADSettingsActivity.PREF_SESS_RATE , 1);
		return 1000 / numSamplesPerSec;
	}

	public void clearQueues() {
		for (Iterator<DataQueue> itr = queues.values().iterator(); itr
				.hasNext();) {
			DataQueue nextQueue = itr.next();
			nextQueue.clear();
		}
	}

	public String DeviceName() {
		return prefs.getString(MainDeviceListactivity.BT_DEVICE_NAME, "");
	}

	public boolean isUpdated(Date refTimestamp) {
		for (Iterator<DataQueue> itr = queues.values().iterator(); itr
				.hasNext();) {
			DataQueue nextQueue = itr.next();

			// True only when every queue has received a sample at or after the reference time; a
			// connection with no queues returns true.
			if (!nextQueue.isUpdated(refTimestamp)) {
				return false;
			}
		}

		return true;
	}

	public String getCurrentData(Date refTimestamp, int precisionMs) {

		String data = "";
		this.LogManager.getCurrentData(refTimestamp);
		Log.i("com.inneractive", "Inside getCurrentData - "
				+ refTimestamp.toString());

		for (Iterator<DataQueue> itr = queues.values().iterator(); itr
				.hasNext();) {
			DataQueue nextQueue = itr.next();
			Log.i("com.inneractive", "Inside getCurrentData - Getting from queue"
					+ nextQueue.OWNER_TAG);
			// pollUntilTime does not return null, so each queue adds one field, either a sample or
			// its "No Sample" text.
			Data currData = nextQueue
					.pollUntilTime(refTimestamp, precisionMs);

			if (currData != null) {
				// The fields follow HashMap iteration order, not creation order; for example, two
				// queues might give ",12,X1.0Y0.0Z0.5".
				data += "," + currData.getData();
			}
		}

		return data;
	}

	public String getSessionName() {
		return sessionName;
	}

	public void setSessionName(String sessionName) {
		this.sessionName = sessionName;
	}

	public ArrayList<String> getcharUUIDfromSP() {
		ArrayList<String> charList= new ArrayList<String>();
		// An absent or empty preference yields an empty list; otherwise the set is copied into a
		// new list.
		Set<String> set = prefs.getStringSet(MainDeviceListactivity.SELECTED_CHARS_STRING, null);
		if(set != null){
			if(set.size() != 0){
				charList = new ArrayList<String>(set);
			}
			else{
				charList = new ArrayList<String>(0);
			}
		}
		return charList;

	}
	public String getServiceUUIDfromSp() {
		return prefs.getString(MainDeviceListactivity.SELECTED_SERVICE_STRING, "");
	}

	public void res(){
		
	}

	private void saveDataType(){
			// Written on every addToQueue call, so the stored value tracks the latest datatype.
			prefs.edit().putInt(MainDeviceListactivity.DATA_TYPE, getDatatype()).commit();

	}
}
