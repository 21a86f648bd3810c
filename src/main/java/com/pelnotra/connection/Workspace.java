/*
 * Coordinates up to four device connections for one recording session and relays their events to a
 * UI listener. One shared instance, built from an Activity, opens the database helpers and then
 * builds each connection from saved preferences, with itself as observer. startSession names the
 * session and resumes every built connection, endSession destroys them and reports SESSION_ENDED,
 * and the status field gates both. Connection callbacks arrive through updateObserver and
 * updateRead and pass to the listener, while updateListener and updatereading post to the UI
 * thread with the current Data. Combined rows go to the database when its helper exists, or to an
 * in-memory list otherwise.
 */
package com.pelnotra.connection;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.pelnotra.log.InfinitLog.IADLogHelper;
import com.pelnotra.smartbluetooth.CRUDActivity;
import com.pelnotra.smartbluetooth.DataSessionListener;
import com.pelnotra.smartbluetooth.IADSettingsActivity;
import com.pelnotra.smartbluetooth.MainDeviceListactivity;
import com.pelnotra.smartbluetooth.MySQLiteHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class Workspace implements ConnectionObserver{

	/**
	 * Stays null if its constructor throws; getSessionData, getSessionDataAtIndex and
	 * clearSessionData then use sessionData instead.
	 */
	private MySQLiteHelper dbHelper = null;
	private DatabasesSyncManager dataSyncManager;
	private IADLogHelper LogManager;
	private DataSessionListener listener;
	private SharedPreferences prefs;

    public static final String TAG_SESSION = "com.session_moniter";
    public static final String TAG_RANGE_TEST = "com.IAD.TimeDelayTest";
    /**
     * Each connection field is null when its device is disabled in preferences, and the methods
     * here check for null before use.
     */
    private Connection bh3Connection;
	private Connection polarConnection;
	private Connection sensorConnection;
	private Connection sppConnection;
	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
	Timer timer = null;
	private Activity activity;
	private Context context;
	private static Workspace singleton;
	/**
	 * Idle until startSession; this class itself only ever sets Idle and Running.
	 */
	private SessionStatus status = SessionStatus.Idle;
	private String sessionName = "";
	private Date sessionStartTime = new Date();
	private Date sessionEndTime = new Date();
	/**
	 * Fallback store for rows when dbHelper is null; replaced with a new list at each session
	 * start.
	 */
	private ArrayList<Data> sessionData = new ArrayList<Data>();
	private Data currentData = null;
	/**
	 * Counts rows added by collectSensorData since the last clearSessionData, whichever store
	 * holds them.
	 */
	private int dataCount = 0;
	
	/**
	 * When false, startCollectingData sets up polling; when true it only logs.
	 */
	public static boolean EnableQueues = false;
	/**
	 * These tag strings are compared with equals in updateObserver and updateRead to choose the
	 * listener message.
	 */
	public static String DATA_COLLECTING = "Workspace.DataCollectionStart";
	public static String DATA_COLLECTED = "Workspace.DataCollectionData";
	public static String SESSION_ENDED = "Workspace.SessionEnded";
	public static String CONNECTION_UPDATE = "Workspace.ConnectionUpdated";
	public static String READ_DATA = "Workspace.ReadData";
	public static String WRITE_DATA = "Workspace.write";

	public static String READING_UPDATE = "Workspace.readingupdate";
		
	public boolean getPolarconnected() {
		return (polarConnection != null) ? polarConnection.isConnected() : false;
	}

	public boolean getBH3connected() {
		return (bh3Connection != null) ? bh3Connection.isConnected() : false;
	}

	public boolean getSensorconnected() {
		return (sensorConnection != null) ? sensorConnection.isConnected() : false;
	}


	public Data getCurrentData() {
		return currentData;
	}

	/**
	 * Later calls return the first instance. A later Activity, such as the screen built again after
	 * a rotation, takes over its updates.
	 */
	public static Workspace getSingleton(Context c,	DataSessionListener l) {
		// Only an Activity replaces the stored one; a plain Context leaves activity and listener
		// unchanged, and the first call must pass an Activity because the constructor casts it.
		if (singleton == null) {
			singleton = new Workspace(c, l);
		} else if (c instanceof Activity) {
			singleton.activity = (Activity) c;
			singleton.listener = l;
		}
		return singleton;
	}

	public Workspace(Context c,	DataSessionListener l) {
		
		// The cast throws ClassCastException for a non-Activity context; the application context
		// is kept separately for preferences and some connections.
		activity = ((Activity) c);
		context = c.getApplicationContext();
		listener = l;

		// A failure here is printed and construction goes on with any later helper unset; the
		// connections are still built afterwards.
		try {
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
			dbHelper = new MySQLiteHelper(c);
			dataSyncManager = new DatabasesSyncManager(c);
			LogManager = new IADLogHelper(c);
			dbHelper.openDataBase();
			dataSyncManager.setDbHelper(dbHelper);
			CRUDActivity.setDbHelper(dbHelper);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Builds the connections now, so a fresh instance already holds one object per enabled
		// device.
		updateConnectionSettings();
	}

	public void startSession() {

		// A call while not Idle leaves data, name, connections and status untouched.
		if (getStatus() == SessionStatus.Idle) {
			clearSessionData();
			sessionName = "";
			setSessionStartTime(new Date());
			sessionData = new ArrayList<Data>();
			sessionName = generateSessionName();

			// Each connection gets the name before it resumes, so the name is in place when it
			// starts reporting.
			if (bh3Connection != null) {
				bh3Connection.setSessionName(sessionName);
				bh3Connection.resumeConnection();
			}

			if (polarConnection != null) {
				polarConnection.setSessionName(sessionName);
				polarConnection.resumeConnection();
			}

			if (sensorConnection != null) {

				sensorConnection.setSessionName(sessionName);
				sensorConnection.resumeConnection();
			}

			if (sppConnection != null) {
				sppConnection.setSessionName(sessionName);
				sppConnection.resumeConnection();
			}

			setStatus(SessionStatus.Running);
		}
		// Sits outside the Idle check, so it runs on every startSession call with whatever name is
		// current.
		LogManager.startnewSession(sessionName);
	}

	/**
	 * Restarts only the sensor connection's accelerometer under the current name, leaving status
	 * and other devices alone.
	 */
	public void sens() {
		if (sensorConnection != null) {
			sensorConnection.setSessionName(sessionName);
			sensorConnection.res();
		}
	}

	public void polar() {
		if (polarConnection != null) {
			polarConnection.resumeConnection();
		}
	}

	public void endSession() {
		Log.i("WORKSPCE","Workspace - endSession () - " + getStatus());
		
		// Connections are destroyed only from Running, but the end time, the SESSION_ENDED notice
		// and the return to Idle happen on every call.
		if (getStatus() == SessionStatus.Running) {

			if (bh3Connection != null) {
				bh3Connection.destroyConnection();
			}

			if (polarConnection != null) {
				polarConnection.destroyConnection();
			}

			if (sensorConnection != null) {
				sensorConnection.destroyConnection();
			}

			if (sppConnection != null) {
				sppConnection.destroyConnection();
			}
		}
	
		setSessionEndTime(new Date());
		updateListener(SESSION_ENDED);
		setStatus(SessionStatus.Idle);

	}

	/**
	 * Starts each built connection without changing session status.
	 */
	public void ConnectDevice() {
		if (bh3Connection != null) {
			bh3Connection.startConnection();
		}

		if (polarConnection != null) {
			polarConnection.startConnection();
		}

		if (sensorConnection != null) {
			sensorConnection.startConnection();
		}

		if (sppConnection != null) {
			sppConnection.startConnection();
		}

	}

	/**
	 * Destroys every built connection, then posts CONNECTION_UPDATE to the listener; status is
	 * left as it was.
	 */
	public void DisconnectDevice() {
		if (bh3Connection != null) {
			bh3Connection.destroyConnection();
		}

		if (polarConnection != null) {
			polarConnection.destroyConnection();
		}

		if (sensorConnection != null) {
			sensorConnection.destroyConnection();
		}

		if (sppConnection != null) {
			sppConnection.destroyConnection();
		}

		updateListener(CONNECTION_UPDATE);
	}

	public int getIADDataCount() {
		// The cast holds because getpolarConnection builds an IADConnection.
		return (polarConnection != null)? ((IADConnection)polarConnection).getCount() : 0;
	}

	public void updateListener(final String message) {

		if (listener != null) {
			// Does nothing without a listener; currentData is read before posting, so the UI gets
			// the row current at the call even if a newer one is stored first.
			final Data toUpdate = currentData;
			activity.runOnUiThread(new Runnable() {
				public void run() {
					listener.updateSessionListener(message, toUpdate, "", null, null);
				}
			});
		}
	}

	public void updatereading(final String message) {
		if (listener != null) {
			final Data toUpdate = currentData;
			activity.runOnUiThread(new Runnable() {
				public void run() {
					listener.updateReadSession(message, toUpdate, "", null,null);
				}
			});
		}
	}

	@Override
	public void updateRead(Connection source, Object data, String value,
			byte[] raw, Date timestamp) {

		// Only DATA_COLLECTING is forwarded; other tags are dropped.
		if (DATA_COLLECTING.equals(data)) {
			listener.updateReadSession(DATA_COLLECTING, null, value, raw,
					timestamp);
		}

	}

	@Override
	public void updateObserver(Connection source, Object data, Date timestamp,
			String value, byte[] raw) {

		if (DATA_COLLECTING.equals(data)) {

			listener.updateSessionListener(DATA_COLLECTING, null, value,
					timestamp, raw);
		} else if (READ_DATA.equals(data)) {

			listener.updateSessionListener(READ_DATA, null, value, timestamp,
					raw);
		} else if (WRITE_DATA.equals(data)) {

			listener.updateSessionListener(WRITE_DATA, null, "", timestamp, raw);
		} else {
			// Anything matching no tag, such as the null sent by SensorConnection.startConnection,
			// is forwarded as CONNECTION_UPDATE together with the original object.
			listener.updateSessionListener(CONNECTION_UPDATE, data, value,
					timestamp, raw);
		}
	}

	public int getSamplerateFromSP() {
		// Defaults to 1 when no rate was saved.
		return prefs.getInt(MainDeviceListactivity.BT_SAMPLE_RATE, 1);
	}

	public String getSamplestateName() {
		return prefs.getString(MainDeviceListactivity.BT_STATE, "");
	}

	/**
	 * With state walk, rate 50 and device name Belt, the result is walk-50hz-Belt- followed by the
	 * formatted current time.
	 */
	public String generateSessionName() {
		Date currentDateTime = new Date();
		String timestampString = formatter.format(currentDateTime);
		String deviceName = prefs.getString(	MainDeviceListactivity.BT_DEVICE_NAME, "");
		String sampleName = getSamplestateName();
		int samplerate = getSamplerateFromSP();
		String sessionName = String.format(	Locale.getDefault(), "%s-%dhz-%s-%s",
			sampleName, samplerate, deviceName, timestampString);
		return sessionName;
	}

	public int getSessionDataCount() {
		return dataCount;
	}

	public ArrayList<Data> getSessionData() {
		// With dbHelper present, rows are read through dataSyncManager for the current name rather
		// than from sessionData.
		return (dbHelper != null) ? dataSyncManager.getSyncedDataForSession(getSessionName()) : sessionData;
	}

	public Data getSessionDataAtIndex(int index) {
		return (dbHelper != null) ? dbHelper.getDataAtIndex(getSessionName(), index) : sessionData.get(index);
	}

	protected void clearSessionData() {
		if (dbHelper != null) {
			dbHelper.clearDataTable();
		} else {
			sessionData.clear();
		}
		// Reset on both paths, so the count restarts with each session.
		dataCount = 0;
	}

	/**
	 * Every existing connection is destroyed before the fields are rebuilt, so a device disabled
	 * since the last call ends with a null field.
	 */
	public void updateConnectionSettings() {
		if (bh3Connection != null) {
			bh3Connection.destroyConnection();
		}

		if (polarConnection != null) {
			polarConnection.destroyConnection();
		}

		if (sensorConnection != null) {
			sensorConnection.destroyConnection();
		}

		if (sppConnection != null) {
			sppConnection.destroyConnection();
		}

		sppConnection = getSPPConnection();
		bh3Connection = getBH3Connection();
		polarConnection = getpolarConnection();
		sensorConnection = getSensorConnection();
	}

	protected Connection getSPPConnection() {
		final String deviceName = "SerialPortProfile";
		SPPConnection spc = null;
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		String deviceAddress = settings.getString(IADSettingsActivity.PREF_BH3_DEV_ADDR, null);
		boolean enabled = false;

		if (enabled) {
			spc = new SPPConnection(context, deviceName, deviceAddress);
			spc.setDbHelper(dbHelper);
			spc.setObserver(this);
		}
		return spc;
	}

	protected BHConnection getBH3Connection() {
		BHConnection bh3c = null;
		final String deviceName = "Bioharness-3";

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		String deviceAddress = settings.getString(IADSettingsActivity.PREF_BH3_DEV_ADDR, null);

		// Defaults to false, so a device is only built once its preference is saved as enabled.
		boolean enabled = settings.getBoolean(IADSettingsActivity.PREF_BH3_ENABLED, false);

		if (enabled) {
			bh3c = new BHConnection(context, deviceName, deviceAddress);
			bh3c.setDbHelper(dbHelper);
			bh3c.setObserver(this);
		}
		return bh3c;
	}

	protected IADConnection getpolarConnection() {

		IADConnection iadc = null;
		final String deviceName = "IAD";
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		
		// The address may be null when none was saved; it is passed on unchanged.
		String deviceAddress = settings.getString(IADSettingsActivity.PREF_IAD_DEV_ADDR, null);
		boolean enabled = settings.getBoolean(MainDeviceListactivity.BT_DEVICE_IS_ENABLED, false);

		if (enabled) {
			// The IAD and sensor connections receive the Activity, the others the application
			// context.
			iadc = new IADConnection(activity, deviceName, deviceAddress);
			iadc.setDbHelper(dbHelper);
			iadc.setObserver(this);
		}
		return iadc;
	}

	protected SensorConnection getSensorConnection() {
		SensorConnection sc = null;
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		boolean enabled = settings.getBoolean(IADSettingsActivity.PREF_SENSOR_ENABLED, false);

		if (enabled) {
			sc = new SensorConnection(activity);
			sc.setDbHelper(dbHelper);
			sc.setObserver(this);
		}
		return sc;
	}

	public String getSessionName() {
		return sessionName;
	}

	public SessionStatus getStatus() {
		return status;
	}

	public void setStatus(SessionStatus status) {
		this.status = status;
	}

	public Date getSessionStartTime() {
		return sessionStartTime;
	}

	protected void setSessionStartTime(Date startTime) {
		this.sessionStartTime = startTime;
	}

	public Date getSessionEndTime() {
		return sessionEndTime;
	}

	protected void setSessionEndTime(Date endTime) {
		this.sessionEndTime = endTime;
	}

	public enum SessionStatus {
		Idle, Running, Paused, Stopped;
	}

	/**
	 * A missing connection counts as up to date, so with none built this returns true.
	 */
	private boolean allConnectionsUptodate(Date timestamp) {
		return (bh3Connection == null || bh3Connection.isUpdated(timestamp))
				&& (polarConnection == null || polarConnection.isUpdated(timestamp))
				&& (sensorConnection == null || sensorConnection.isUpdated(timestamp));
	}

	/**
	 * The timestamp is not used; each tick only re-registers the sensor listener.
	 */
	private void collectData(Date t) {

		if (sensorConnection != null) {
			sensorConnection.readData();
		}
	}

	private void startCollectingData() {
		LogManager.startCollectingData();
		// With queues disabled, an existing IAD connection is re-attached to this observer instead
		// of polling; otherwise a timer drives collectData.
		if (!EnableQueues) {

			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			
			if (polarConnection != null)  { polarConnection.setObserver(this); } 
			else {
				int numSamplesPerSec = settings.getInt(IADSettingsActivity.PREF_SESS_RATE, 1);
				// For example, 4 samples per second gives 250 ms; the saved rate must be 1 to
				// 1000, because 0 divides by zero and anything above 1000 gives a zero period that
				// Timer.schedule rejects.
				long timeMS = 1000 / numSamplesPerSec;

				timer = new Timer();
				// Runs on the Timer's own thread, so collectData and readData are called off the
				// UI thread.
				timer.schedule(new TimerTask() {

					@Override
					public void run() {

						Date regstime = new Date();
						Log.i(TAG_RANGE_TEST, "Timer started - " + formatter.format(regstime));
						collectData(new Date());
					}

				}, 0, timeMS);
			}
		}
	}

	private void stopCollectingData() {

		Date stoptime = new Date();
		LogManager.StopCollectingData();

		// Mirrors startCollectingData: when no IAD connection exists, this branch expects the
		// Timer created there.
		if (polarConnection != null) { polarConnection.setObserver(this);} 
		else {
			if (timer != null) {
				Log.i(TAG_RANGE_TEST," Timer stopped - " + formatter.format(stoptime));
			}
			timer.cancel();
		}
	}

	private void collectSensorData(Date timestamp) {

		// Disabled devices keep these labels in the row, and SPP contributes an empty field.
		String sensorString = "Sensor Disabled";
		String IADString = "IAD Disabled";
		String BH3String = "BH3 Disabled";
		String SPPString = "";

		// Tolerance passed to every getCurrentData call below.
		int precisMillis = 20;

		if (bh3Connection != null) {
			BH3String = bh3Connection.getCurrentData(timestamp, precisMillis);
		}

		if (polarConnection != null) {
			IADString = polarConnection.getCurrentData(timestamp, precisMillis);
		}

		if (sensorConnection != null) {
			sensorString = sensorConnection.getCurrentData(timestamp, precisMillis);
		}

		if (sppConnection != null) {
			SPPString = sppConnection.getCurrentData(timestamp, precisMillis);
		}

		boolean ignoreConnectionDelays = true;
		if (ignoreConnectionDelays) {
			// A built connection with no reading returns null and is swapped for its blank
			// EMPTY_DATA text, so the row still has a value in that place.
			if (IADString == null) {
				IADString = IADConnection.EMPTY_DATA;
			}

			if (BH3String == null) {
				BH3String = BHConnection.EMPTY_DATA;
			}

			if (sensorString == null) {
				sensorString = SensorConnection.EMPTY_DATA;
			}
		}

		if (!(BH3String == null || sensorString == null || IADString == null)) {

			// Row order is IAD, BH3, sensor, SPP, joined by a comma and a space.
			String data = String.format("%s, %s, %s, %s", IADString, BH3String,sensorString, SPPString);
			currentData = new Data(data, timestamp, "");

			// Stored under the current session name when dbHelper exists, else appended to
			// sessionData; dataCount grows either way.
			if (dbHelper != null) {
				dbHelper.AddToDataTable(getSessionName(), currentData);
			} else {
				sessionData.add(currentData);
			}

			dataCount++;

		}
	}

}
