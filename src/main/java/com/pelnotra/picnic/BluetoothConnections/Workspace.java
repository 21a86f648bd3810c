/*
 * Coordinates up to four device connections for one recording session and relays their events to
 * the screens that listen. The constructor chooses a database helper based on whether an asset
 * with the given database name can be opened, then builds each connection whose preference is
 * enabled, wiring it to that helper and to this object as observer. startSession moves the state
 * from Idle to Running, clears stored data, names the session and resumes every connection, and
 * endSession tears them down and returns to Idle. Connections report back through updateObserver,
 * updateRead and dbdata, which route on the message string to the session listener or the database
 * listener.
 */
package com.pelnotra.picnic.BluetoothConnections;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.pelnotra.picnic.db.DatabaseManager;
import com.pelnotra.picnic.ui.BaseScreen;
import com.pelnotra.picnic.ui.UserPrefs;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class Workspace implements ConnectionObserver, ManageDataListener {

    public static final String TAG_SESSION = "com.session_moniter";
    public static final String TAG_RANGE_TEST = "com.IAD.TimeDelayTest";
    public static boolean EnableDatabase = false;
    public static boolean EnableQueues = false;
    public static String DATA_COLLECTING = "Workspace.DataCollectionStart";
    public static String DATA_COLLECTED = "Workspace.DataCollectionData";
    public static String SESSION_ENDED = "Workspace.SessionEnded";
    public static String CONNECTION_UPDATE = "Workspace.ConnectionUpdated";
    public static String READ_DATA = "Workspace.ReadData";
    public static String WRITE_DATA = "Workspace.write";
    public static String READING_UPDATE = "Workspace.readingupdate";
    /**
     * Holds the one instance handed out by getSingleton; the arguments of the first call decide
     * its context, listener and database for the rest of the process.
     */
    private static Workspace singleton;

    private DatabaseManager dbHelper = null;
    private Connection sensorConnection;
    private Connection bh3Connection;
    private Connection polarConnection;
    private Connection sppConnection;
    private DataSessionListener listener;
    private ManageDataListener dbListner;
    /**
     * Millisecond pattern used for the timestamp suffix of session names and for the timer log
     * lines.
     */
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
    private DatabasesSyncManager dataSyncManager;
    /**
     * Only Idle lets startSession run, and only Running makes endSession destroy the connections.
     */
    private SessionStatus status = SessionStatus.Idle;
    private String sessionName = "";
    private ArrayList<Data> sessionData;
    private Context context;
    /**
     * Set once by ifDatabaseExist and then picks the branch in startSession and getSessionData:
     * false means the helper's records table, true means the opened asset database and the sync
     * manager.
     */
    private boolean checkDb = false;
    Timer timer = null;
    private Date sessionStartTime = new Date();
    private Date sessionEndTime = new Date();
    /**
     * Snapshot passed to listeners by updateListener and updatereading; stays null until a reading
     * is assembled.
     */
    private Data currentData = null;
    private Activity activity;

    /**
     * Number of readings assembled for the current session; reset to zero by clearSessionData.
     */
    private int dataCount = 0;

    /**
     * The context must be an Activity: the cast runs before the try block, and the Activity is
     * later used to post listener calls to the UI thread and to build the IAD and sensor
     * connections.
     */
    public Workspace(Context ctx, DataSessionListener sessionListener, String DBname) {
        activity = (Activity) ctx;
        this.context = ctx;
        this.listener = sessionListener;
        try {
            checkDb = ifDatabaseExist(DBname, context);
            if (!checkDb) {
                dbHelper = DatabaseManager.getSingleton(ctx, DBname, checkDb);
            } else {
                dbHelper = BaseScreen.InitializeDB(ctx, DBname, checkDb);
            }
            dataSyncManager = new DatabasesSyncManager(ctx);
            dataSyncManager.setDbHelper(dbHelper);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // Runs with every connection field still null, so the destroy steps are skipped and only
        // the builders take effect.
        updateConnectionSettings();
    }


    public boolean getPolarconnected() {
        if (null != polarConnection) {
            return polarConnection.isConnected();
        } else return false;
    }

    public boolean getBH3connected() {
        if (null != bh3Connection) {
            return bh3Connection.isConnected();
        } else return false;
    }

    public boolean getSensorconnected() {
        if (null != sensorConnection) {
            return sensorConnection.isConnected();
        } else return false;
    }

    public Data getCurrentData() {
        return currentData;
    }


    /**
     * Returns the existing instance without looking at the new arguments, so a later call with a
     * different listener or database name still gets the first one.
     */
    public static Workspace getSingleton(Context context, DataSessionListener listener, String databasename) {

        if (singleton == null) {
            singleton = new Workspace(context, listener, databasename);
            return singleton;
        }
        return singleton;
    }

    /**
     * Returns true when the named file opens from the app's assets, for example a bundled
     * database; on IOException the trace is printed and the current checkDb value is returned
     * unchanged.
     */
    public boolean ifDatabaseExist(String Checkdb_name, Context ctx) {
        InputStream Inputis = null;
        try {
            Inputis = ctx.getAssets().open(Checkdb_name);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (Inputis != null) {
            // Only ever sets the field to true, so once an asset was found later calls keep
            // reporting true.
            checkDb = true;
            try { Inputis.close(); } catch (IOException e) { }
        }
        return checkDb;
    }

    /**
     * Does nothing unless the state is Idle, so a second call while Running neither clears data
     * nor renames the session.
     */
    public void startSession() {
        if (getStatus() == SessionStatus.Idle) {
            if (!checkDb) {
                // Without a bundled database the helper's own records are wiped; with one, the
                // database is opened first and then the data table is cleared through
                // clearSessionData.
                dbHelper.clearAllRecordsSysDB();
            } else {
                dbHelper.openDataBase();
                clearSessionData();
            }
            sessionName = "";
            setSessionStartTime(new Date());
            sessionData = new ArrayList<>();
            // The name is generated before any connection resumes, so every device records under
            // the same name for this session.
            sessionName = generateSessionName();
            if (this.bh3Connection != null) {
                this.bh3Connection.setSessionName(sessionName);
                this.bh3Connection.resumeConnection();
            }
            if (this.polarConnection != null) {
                this.polarConnection.setSessionName(sessionName);
                this.polarConnection.resumeConnection();
            }
            if (this.sensorConnection != null) {
                this.sensorConnection.setSessionName(sessionName);
                this.sensorConnection.resumeConnection();
            }
            if (this.sppConnection != null) {
                this.sppConnection.setSessionName(sessionName);
                this.sppConnection.resumeConnection();
            }
            setStatus(SessionStatus.Running);
        }
    }

    /**
     * The flag picks one of two effects: true turns on database writing in the IAD connection
     * only, false stores the given listener as dbListner for dbdata to forward to.
     */
    public void enableDatabase(boolean enable, ManageDataListener managelistener) {
        if (enable) {
            if (this.polarConnection != null) {
                this.polarConnection.enableDB = enable;
            }
        } else {
            dbListner = managelistener;
        }
    }

    /**
     * Delegates to the helper's updateContact and returns its int result; the names argument is
     * not read.
     */
    public int UpdateRecord(String names, Data data) {
        return dbHelper.updateContact(data);
    }

    /**
     * Re-tags the sensor connection with the current session name and calls its res method,
     * without touching the other devices or the session state.
     */
    public void sens() {
        if (this.sensorConnection != null) {
            this.sensorConnection.setSessionName(sessionName);
            this.sensorConnection.res();
        }
    }

    /**
     * Resumes the IAD connection alone; unlike startSession it does not set a session name first.
     */
    public void polar() {
        if (this.polarConnection != null) {
            this.polarConnection.resumeConnection();
        }
    }

    /**
     * Connections are destroyed only when the state is Running, but the end time, the
     * SESSION_ENDED notice and the reset to Idle happen on every call, so ending an idle workspace
     * still notifies the listener.
     */
    public void endSession() {
        Log.i("WORKSPCE", "Workspace - endSession () - " + getStatus());

        if (getStatus() == SessionStatus.Running) {
            if (this.bh3Connection != null) {
                this.bh3Connection.destroyConnection();
            }
            if (this.polarConnection != null) {
                this.polarConnection.destroyConnection();
            }
            if (this.sensorConnection != null) {
                this.sensorConnection.destroyConnection();
            }
            if (this.sppConnection != null) {
                this.sppConnection.destroyConnection();
            }
        }

        setSessionEndTime(new Date());
        updateListener(SESSION_ENDED);
        setStatus(SessionStatus.Idle);
    }

    /**
     * Starts each built connection in the fixed order BH3, IAD, sensor, SPP and sends no listener
     * update; the connections report their own state through updateObserver.
     */
    public void ConnectDevice() {


        if (null != this.bh3Connection) {
            this.bh3Connection.startConnection();
        }
        if (null != this.polarConnection) {
            this.polarConnection.startConnection();
        }
        if (null != this.sensorConnection) {
            this.sensorConnection.startConnection();
        }
        if (null != this.sppConnection) {
            this.sppConnection.startConnection();
        }
    }


    /**
     * Destroys every built connection and then posts CONNECTION_UPDATE once, whether or not any
     * connection existed.
     */
    public void DisconnectDevice() {

        if (null != this.bh3Connection) {
            this.bh3Connection.destroyConnection();
        }
        if (null != this.polarConnection) {
            this.polarConnection.destroyConnection();
        }
        if (null != this.sensorConnection) {
            this.sensorConnection.destroyConnection();
        }
        if (null != this.sppConnection) {
            this.sppConnection.destroyConnection();
        }


        updateListener(CONNECTION_UPDATE);
    }

    public int getIADDataCount() {

        if (this.polarConnection != null) {
            // The cast holds because getpolarConnection only ever creates an IADConnection;
            // returns 0 when that device is disabled.
            return ((IADConnection) this.polarConnection).getCount();
        }
        return 0;
    }


    /**
     * currentData is captured before posting, so the UI-thread callback sees the value as of this
     * call even if a newer reading replaces it first; the bpm argument is sent as an empty string
     * and the other two as null.
     */
    public void updateListener(final String message) {
        if (listener != null) {
            final Data toUpdate = currentData;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.updateSessionListener(message, toUpdate, "", null, null);
                }
            });
        }
    }

    /**
     * Same capture-then-post pattern as updateListener, but delivered through updateReadSession.
     */
    public void updatereading(final String message) {
        if (listener != null) {
            final Data toUpdate = currentData;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.updateReadSession(message, toUpdate, "", null, null);
                }
            });
        }
    }

    /**
     * Forwards only DATA_COLLECTING and drops every other message; the listener is called directly
     * on the calling thread rather than posted to the UI thread.
     */
    @Override
    public void updateRead(Connection connection, Object data, String bpm, byte[] rawvalue, Date timestamp) {
        if (Workspace.DATA_COLLECTING.equals(data))
            listener.updateReadSession(Workspace.DATA_COLLECTING, null, bpm, rawvalue, timestamp);
    }

    /**
     * Routes on the message object: DATA_COLLECTING, READ_DATA and WRITE_DATA keep their own tag,
     * and anything else, null included, is reported as CONNECTION_UPDATE; WRITE_DATA sends an
     * empty bpm. Calls happen on the calling thread.
     */
    @Override
    public void updateObserver(Connection connection, Object data, final Date timestamp, final String bpm, final byte[] rawvalue) {
        if (Workspace.DATA_COLLECTING.equals(data)) {
            listener.updateSessionListener(Workspace.DATA_COLLECTING, null, bpm, timestamp, rawvalue);

        } else if (Workspace.READ_DATA.equals(data)) {
            listener.updateSessionListener(Workspace.READ_DATA, null, bpm, timestamp, rawvalue);
        } else if (Workspace.WRITE_DATA.equals(data)) {
            listener.updateSessionListener(Workspace.WRITE_DATA, null, "", timestamp, rawvalue);

        } else {
            listener.updateSessionListener(Workspace.CONNECTION_UPDATE, null, bpm, timestamp, rawvalue);
        }
    }

    public int getSamplerateFromSP() {
        return UserPrefs.getInt(ConnectionPrefString.BT_SAMPLE_RATE);
    }

    public String getSamplestateName() {
        return UserPrefs.getString(ConnectionPrefString.BT_STATE);
    }

    /**
     * Builds state-rate-device-time; for state Rest, rate 250 and device HR1 the result starts
     * Rest-250hz-HR1- followed by the current time in the formatter's pattern.
     */
    public String generateSessionName() {
        Date startTime = new Date();
        String timestamp = formatter.format(startTime);
        String device = UserPrefs.getString(ConnectionPrefString.BT_DEVICE_NAME);
        return String.format(Locale.getDefault(), "%s-%dhz-%s-%s", getSamplestateName(), getSamplerateFromSP(), device, timestamp);
    }

    public int getSessionDataCount() {
        return dataCount;
    }

    /**
     * With no bundled database all helper records are returned and TableName is ignored; with one,
     * rows for the current session name come from the sync manager; the in-memory list is used
     * only when checkDb is true and dbHelper is null.
     */
    public ArrayList<Data> getSessionData(String TableName) {
        if (!checkDb) {

            return (ArrayList<Data>) dbHelper.getAllrecords();
        } else if (dbHelper != null) {

            return dataSyncManager.getSyncedDataForSession(getSessionName(), TableName);
        } else {
            return sessionData;
        }
    }

    /**
     * Reads from the database by session name whenever a helper exists; otherwise the in-memory
     * list throws IndexOutOfBoundsException for an index outside 0 to size minus 1.
     */
    public Data getSessionDataAtIndex(int index) {
        if (dbHelper != null) {
            return dbHelper.getDataAtIndex(getSessionName(), index);
        } else {
            return sessionData.get(index);
        }
    }

    protected void clearSessionData() {
        if (dbHelper != null) {
            dbHelper.clearDataTable();
        } else {
            sessionData.clear();
        }
        // The counter resets whichever store was cleared.
        dataCount = 0;
    }

    /**
     * Existing connections are destroyed before they are replaced, so calling this after the
     * device preferences change releases the old links first. Each builder returns null when its
     * preference is off, and every null check in this class treats null as a disabled device.
     */
    public void updateConnectionSettings() {
        if (this.bh3Connection != null) this.bh3Connection.destroyConnection();
        if (this.polarConnection != null) this.polarConnection.destroyConnection();
        if (this.sensorConnection != null) this.sensorConnection.destroyConnection();
        if (this.sppConnection != null) this.sppConnection.destroyConnection();
        this.sppConnection = getSPPConnection();
        this.bh3Connection = getBH3Connection();
        this.polarConnection = getpolarConnection();
        this.sensorConnection = getSensorConnection();
    }

    protected Connection getSPPConnection() {
        String name = "SerialPortProfile";
        String address = UserPrefs.getString(ConnectionPrefString.PREF_BH3_DEV_ADDR);
        SPPConnection connection = null;
        boolean enabled = false;
        if (enabled) {
            connection = new SPPConnection(context, name, address);
            connection.setDbHelper(dbHelper);
            connection.setObserver(this);
        }
        return connection;
    }

    /**
     * The BH3 link is built only when its enabled preference is true, using the stored BH3 address
     * and this object as observer.
     */
    protected BHConnection getBH3Connection() {
        String name = "Bioharness-3";
        String address = UserPrefs.getString(ConnectionPrefString.PREF_BH3_DEV_ADDR);
        BHConnection connection = null;
        boolean enabled = UserPrefs.getBoolean(ConnectionPrefString.PREF_BH3_ENABLED);
        if (enabled) {
            connection = new BHConnection(context, name, address);
            connection.setDbHelper(dbHelper);
            connection.setObserver(this);
        }

        return connection;
    }

    /**
     * Builds the IAD link from the Activity when its preference is enabled; enableDatabase and
     * getIADDataCount rely on this field holding an IADConnection.
     */
    protected IADConnection getpolarConnection() {
        String name = "IAD";
        String address = UserPrefs.getString(ConnectionPrefString.PREF_IAD_DEV_ADDR);
        IADConnection connection = null;
        boolean enabled = UserPrefs.getBoolean(ConnectionPrefString.BT_DEVICE_IS_ENABLED);
        if (enabled) {
            connection = new IADConnection(activity, name, address);
            connection.setDbHelper(dbHelper);
            connection.setObserver(this);
        }
        return connection;
    }

    /**
     * The sensor link takes no address, only the Activity, and is built only when its preference
     * is enabled.
     */
    protected SensorConnection getSensorConnection() {
        SensorConnection connection = null;
        boolean enabled = UserPrefs.getBoolean(ConnectionPrefString.PREF_SENSOR_ENABLED);
        if (enabled) {
            connection = new SensorConnection(activity);
            connection.setDbHelper(dbHelper);
            connection.setObserver(this);
        }
        return connection;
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

    protected void setSessionStartTime(Date sessionStartTime) {
        this.sessionStartTime = sessionStartTime;
    }

    public Date getSessionEndTime() {
        return sessionEndTime;
    }

    protected void setSessionEndTime(Date sessionEndTime) {
        this.sessionEndTime = sessionEndTime;
    }

    private boolean allConnectionsUptodate(Date timestamp) {
        if ((this.bh3Connection == null || this.bh3Connection.isUpdated(timestamp)) &&
                (this.polarConnection == null || this.polarConnection.isUpdated(timestamp)) &&
                (this.sensorConnection == null || this.sensorConnection.isUpdated(timestamp))) {
            return true;
        }
        return false;
    }

    private void collectData(Date timestamp) {
        if (sensorConnection != null) {
            sensorConnection.readData();
        }
    }

    private void startCollectingData() {

        if (!EnableQueues) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            if (null != polarConnection) {
                polarConnection.setObserver(this);
            } else {
                final int numSamplesPerSec = prefs.getInt(ConnectionPrefString.PREF_SESS_RATE, 1);
                long timeMS = (1000 / numSamplesPerSec);

                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Date currentTime = new Date();
                        Log.i(TAG_RANGE_TEST, "Timer started - " + formatter.format(currentTime));
                        collectData(new Date());
                    }
                }, 0, timeMS);
            }
        }
    }

    private void stopCollectingData() {
        Date currentTime = new Date();
        if (null != polarConnection) {
            polarConnection.setObserver(this);
        } else {
            if (null != timer) {
                Log.i(TAG_RANGE_TEST, " Timer stopped - " + formatter.format(currentTime));
                timer.cancel();
            }
        }
    }

    private void collectSensorData(Date timestamp) {
        String sensor = "Sensor Disabled";
        String iad = "IAD Disabled";
        String bh3 = "BH3 Disabled";
        String spp = "";

        int precisMillis = 20;
        if (bh3Connection != null) {
            bh3 = bh3Connection.getCurrentData(timestamp, precisMillis);
        }
        if (polarConnection != null) {
            iad = polarConnection.getCurrentData(timestamp, precisMillis);
        }
        if (sensorConnection != null) {
            sensor = sensorConnection.getCurrentData(timestamp, precisMillis);
        }
        if (sppConnection != null) {
            spp = sppConnection.getCurrentData(timestamp, precisMillis);
        }
        // Fill readings that are not available yet with blank fields

        boolean ignoreConnectionDelays = true;
        if (ignoreConnectionDelays) {
            if (iad == null) {
                iad = IADConnection.EMPTY_DATA;
            }
            if (bh3 == null) {
                bh3 = BHConnection.EMPTY_DATA;
            }
            if (sensor == null) {
                sensor = SensorConnection.EMPTY_DATA;
            }
        }

        if (iad != null && bh3 != null && sensor != null) {
            String data = String.format("%s, %s, %s, %s", iad, bh3, sensor, spp);
            currentData = new Data(data, timestamp, "");
            dataCount++;
        }
    }


    /**
     * Passes READ_DATA on to dbListner with an empty command and no Data object; other messages,
     * or a missing dbListner, are dropped.
     */
    @Override
    public void dbdata(Connection connection, Object data, Date timestamp, String bpm, byte[] rawValue) {

        if (Workspace.READ_DATA.equals(data)) {
            if (dbListner != null) {
                dbListner.onDataReceive("", null, bpm, timestamp, rawValue);
            }
        }

    }

    @Override
    public void onDataReceive(String command, Data sessionData, String data, Date timeStamp, byte[] rawValue) {
    }


    public ManageDataListener getDbListner() {
        return dbListner;
    }

    /**
     * Sets the same field that enableDatabase(false, listener) sets.
     */
    public void setDbListner(ManageDataListener dbListner) {
        this.dbListner = dbListner;
    }

    /**
     * Within this class only Idle and Running are assigned.
     */
    public enum SessionStatus {
        Idle,
        Running,
        Paused,
        Stopped
    }

}
