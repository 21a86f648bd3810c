/*
 * Runs the main monitoring screen. It starts and binds the Bluetooth service, shows the configured
 * devices and their live readings in one list, and turns the connect and disconnect buttons into
 * calls on the shared Workspace. A session is started only when the Workspace reports back
 * "Connected" through a listener callback. A partial wake lock is held from that point until the
 * session is ended. The Workspace, the two list adapters and the default SharedPreferences are
 * shared by the UI handlers, the listener callbacks and the CSV export. The export answers the
 * file-sharing manager's delegate calls by rebuilding a CSV file from the current session.
 */
package com.pelnotra.smartbluetooth;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.pelnotra.connection.BTService;
import com.pelnotra.connection.Data;
import com.pelnotra.connection.Workspace;
import com.pelnotra.connection.Workspace.SessionStatus;
import com.pelnotra.log.InfinitLog.IADLogHelper;
import com.pelnotra.log.InfinitLog.InfinitLog;
import com.pelnotra.log.InfinitLog.LogDBHelper;
import com.pelnotra.log.InfinitLog.LogDelegate;
import com.pelnotra.picnic.db.DataRecord;
import com.pelnotra.picnic.db.DatabaseManager;
import com.pelnotra.picnic.ui.BaseScreen;
import com.pelnotra.picnic.ui.CustomDialog;
import com.st.EILibraryProject.EIDelegate;
import com.st.EILibraryProject.EIMessageContent;
import com.st.EILibraryProject.FileEIManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;

/**
 * Acts both as the delegate that FileEIManager consults when sharing a file and as the listener
 * that receives the Workspace's session and reading events.
 */
@SuppressLint("SimpleDateFormat")
public class SerialPortMonitorActivity extends BaseScreen implements
		EIDelegate, DataSessionListener {	
	/**
	 * Indeterminate spinner shown by the connect button and closed by the "Connected" callback, so
	 * it stays up until the device answers.
	 */
	private ProgressDialog progress;
	private ListView dataList;
	private Workspace workspace;
	private Context context;
	private MainScrAdapter mainDeviceListAdapter;
	private SharedPreferences prefs;
	private FileEIManager EImanager;
	private IADLogHelper LogManager;
	private BluetoothAdapter mBluetoothAdapter;
	private Button connect;
	private Button disconnect;
	private LogDelegate LogDel;
	private LogDBHelper LogDB;
	public static final int datavalID = 0;
	public static final int LogvalID = 1;
	/**
	 * This is the request code used when asking the user to enable Bluetooth. onActivityResult
	 * only acts on request code 0, so the result of that request is not handled there.
	 */
	private static final int REQUEST_ENABLE_BT = 1;
	/**
	 * Acquired in startNewSession and released in endCurrentSession or onDestroy, so the CPU keeps
	 * running only for the life of a session.
	 */
	WakeLock wl;	
	Button stop_button = null;
	DatabaseManager db;
	CustomDialog dialog;
	AlertDialog.Builder builder1;
	String service;
	ArrayList<String> selectedchar;
	/**
	 * Swapped into the list in place of mainDeviceListAdapter to show one reading's details, and
	 * swapped back by the disconnect button.
	 */
	private ReadingdetailsAdapter rAdapter = null;
	private String mDevicename = "";
	Timer timer = new Timer();
	private Long calculatedTimeRange = 0L;
	/**
	 * Set once the list shows rAdapter. The disconnect button uses it to restore the device
	 * adapter first.
	 */
	private boolean updateReading = false;
	/**
	 * Static flag written here as true on disconnect and false when a new session starts; this
	 * class never reads it.
	 */
	public static boolean Cleararray = false;
	/**
	 * Shared by the header and row writers, so every timestamp in the CSV has millisecond
	 * precision in this one pattern.
	 */
	SimpleDateFormat formatter = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());

	public Long getCaltimerange() {
		return calculatedTimeRange;
	}

	public void setCaltimerange(Long caltimerange) {
		calculatedTimeRange = caltimerange;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.serial_port_monitor);
		dataList = (ListView) findViewById(R.id.data_listView);
		workspace = Workspace.getSingleton(this, this);
		// Starting the service before binding keeps it running even after the activity unbinds.
		// The bind on the next line only gives a connection, which merely logs.
		startService(new Intent(this, BTService.class));
		bindService(new Intent(this, BTService.class), mServiceConnection, BIND_AUTO_CREATE);
		// Initialize the adapter & Reading adapter once in OnCreate method.
		mainDeviceListAdapter = new MainScrAdapter(this, workspace);
		rAdapter = new ReadingdetailsAdapter(this, "");
		LogDelegate.setWorkspace(workspace);
		InfinitLog.setWorkspace(workspace);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		dataList.setAdapter(mainDeviceListAdapter);
		connect = (Button) findViewById(R.id.connect);
		disconnect = (Button) findViewById(R.id.disconnect);
		LogManager = new IADLogHelper(this);
		progress = new ProgressDialog(this);
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A partial lock keeps the CPU running while the screen is off, so readings keep arriving
		// during a session.
		wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK
				| PowerManager.ON_AFTER_RELEASE, "sessionwl");
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		context = this;
		LogDB = new LogDBHelper(context);
		InfinitLog.setLogDB(LogDB);
		LogDel = new LogDelegate(context);
		LogDel.setLogdb(LogDB);
		// isFirstTimer also clears its own flag, so these defaults are written exactly once per
		// install and later user choices are kept.
		if (isFirstTimer()) {
			Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(
					this).edit();
			prefEditor.putBoolean(IADSettingsActivity.PREF_BH3_ENABLED, false);
			prefEditor.putBoolean(MainDeviceListactivity.BT_DEVICE_IS_ENABLED,
					true);
			prefEditor.putBoolean(IADSettingsActivity.PREF_SENSOR_ENABLED,
					false);
			prefEditor.putBoolean(IADSettingsActivity.PREF_SPP_ENABLED, false);
			prefEditor.commit();
		}
		final BluetoothManager bluetoothManager = (BluetoothManager) this.getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();
		// A null adapter means the device has no Bluetooth. The activity finishes without wiring
		// either button.
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, R.string.error_bluetooth_not_supported,
					Toast.LENGTH_SHORT).show();
			finish();
		} else {
			EImanager = FileEIManager.getSingleton();
			EImanager.setParent(this);
			connect.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					SessionStatus st = workspace.getStatus();
					// Presses are ignored while a session is already running, which prevents a
					// second ConnectDevice call.
					if (!st.equals(SessionStatus.Running)) {
						Set<String> chars = prefs
								.getStringSet(
										MainDeviceListactivity.SELECTED_CHARS_STRING,
										null);
						// A null set means the key was never stored, so no device has been
						// configured ("No Device Found"). An empty set means a device exists but
						// has no characteristics chosen.
						if (chars != null) {
							if (chars.size() != 0)
							{
								progressdialog(true, "Connecting Device..");
								workspace.ConnectDevice();
								updateUI();
							}
							else
							{
								BaseScreen
								.dialog(context
										.getResources()
										.getDrawable(
												android.R.drawable.ic_menu_info_details),
										"No Characteristics Selected", 
										"Click Configure Button to Add Device and Enable notify characteristics\n",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,int which) 
											{
												dialog.dismiss();															
											}
										});
							}
						}
						else
						{
								BaseScreen
								.dialog(getResources()
										.getDrawable(
												android.R.drawable.ic_menu_info_details),
										"No Device Found", 
										"Click Configure Button to Add Device\n",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,int which) {
												dialog.dismiss();															
											}
								});
						}
					
					}
				}
			});			
			disconnect.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// If the reading-detail adapter is on screen, the device adapter must be
					// restored before the session ends so the list refreshes against it.
					if (updateReading) {
						dataList.setAdapter(mainDeviceListAdapter);
						mainDeviceListAdapter.fromread = false;
						updateUI();

					}					
					endCurrentSession();
					Cleararray = true;
					// Runs after endCurrentSession so the adapter receives the end time of the
					// session that just closed.
					mainDeviceListAdapter.setSessionID(workspace
							.getSessionEndTime());
					mainDeviceListAdapter.notifyDataSetChanged();
					updateUI();					
				}
			});						
		}
	}
	/**
	 * With enable true, msg becomes the spinner text. With false, msg is ignored and the dialog is
	 * dismissed only if it is showing.
	 */
	public void progressdialog(boolean enable,String msg) {

		if (enable) {

			progress.setMessage(msg);
			progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progress.setIndeterminate(true);
			progress.show();

		} else {

			if (progress != null && progress.isShowing())
				progress.dismiss();
		}

	}	
	protected void startNewSession() {	
		workspace.startSession();	
		// Wake locks are reference-counted by default, so a second acquire would need a second
		// release. The isHeld check keeps the count at one.
		if (!wl.isHeld()) {
			wl.acquire();			
		}
	}
	/**
	 * The log session is closed first. The finally block releases the wake lock even if
	 * workspace.endSession throws.
	 */
	protected void endCurrentSession() {
		LogManager.EndCurrentSession();		
		if (workspace != null) {
			try {
				workspace.endSession();
			} finally {
				if (wl != null) {
					if (wl.isHeld())
						wl.release();
				}
			}
		}
	}


	/**
	 * Both callbacks only log; the binder passed in is never used.
	 */
	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder service) {
			Log.i("Service Test", "Bluetooth Service connected ... ");
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {			
			Log.i("Service Test", "Bluetooth Service Disconnected ... ");

		}
	};

	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// This only asks the user to enable Bluetooth. The screen continues to refresh whether or
		// not they agree.
		if (!mBluetoothAdapter.isEnabled()) {
			Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
		}
		updateUI();
		// On every resume the device list is reloaded from the DEVICE table and the adapter's
		// session view is cleared. This way, changes made on other screens appear here.
		if (mDevicename != null) {
			db = InitializeDB(this, "iad_db");
			List<DataRecord> DeviceList = db
					.executeQuery("SELECT * FROM DEVICE");
			mDevicename = prefs.getString(MainDeviceListactivity.BT_DEVICE_NAME, "");
			mainDeviceListAdapter.SetDeviceName(DeviceList);
			mainDeviceListAdapter.clearsession();			
			mainDeviceListAdapter.notifyDataSetChanged();		
		}
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Ends the session and releases the wake lock directly. Unlike endCurrentSession, it does not
	 * close the log session.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		workspace.endSession();
		if (wl.isHeld())
			wl.release();
	}

	/**
	 * Left empty, so the back key does nothing and this screen is not closed that way.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handle = false;
		switch (item.getItemId()) {
		// Both the sample-rate and share items are refused while a session is running. Sample rate
		// is launched with request code 0, which onActivityResult uses to reload the connection
		// settings.
		case R.id.samplerate: {
			if (workspace.getStatus().equals(SessionStatus.Running)) {
				Toast.makeText(this,
						"Cannot change Sample Rate when a session is running",
						Toast.LENGTH_LONG).show();
			} else {
				Intent i = new Intent(this, sampleRateActivity.class);
				startActivityForResult(i, 0);
			}
			handle = true;
			break;
		}
		case R.id.share: {
			if (workspace.getStatus().equals(SessionStatus.Running)) {
				Toast.makeText(this,
						"Cannot Share when a session is running",
						Toast.LENGTH_LONG).show();
			} else {
				EImanager.startSharing(this);
			}
			handle = true;
			break;
		}
		default:
			handle = super.onOptionsItemSelected(item);
			break;
		}
		return handle;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the sample-rate screen's result, request code 0, is handled. It is handled whatever
		// the result code, so settings are reloaded even if the user cancelled.
		if (requestCode == 0) {
			workspace.updateConnectionSettings();
			updateUI();
		}
		
	}

	/**
	 * The connect icon and the adapter's read and connected flags all follow
	 * workspace.getPolarconnected. Each call ends by redrawing the list.
	 */
	private void updateUI() {
		if (workspace.getPolarconnected()) {
			connect.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.iconrecordncolor));
			mainDeviceListAdapter.isReadData = true;
			mainDeviceListAdapter.isConnected(true);
		} else {
			connect.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.iconrecordnsmall));
			mainDeviceListAdapter.isReadData = false;
			mainDeviceListAdapter.isConnected(false);
		}
		mainDeviceListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * On DATA_COLLECTING the reading always goes to the device adapter. If the adapter's fromread
	 * flag is set, the list also switches once to the reading-detail adapter, and the flag is
	 * cleared so later readings do not switch it again.
	 */
	@Override
	public void updateReadSession(String message, Data toUpdate, String bpm,
			byte[] rawdata, Date timestamp) {
		String service = prefs.getString(
				MainDeviceListactivity.SELECTED_SERVICE_STRING, "");
		String mDeviceName = prefs.getString(MainDeviceListactivity.BT_DEVICE_NAME, "");
		String mDeviceAddress = prefs.getString(IADSettingsActivity.PREF_IAD_DEV_ADDR, "");
		if (Workspace.DATA_COLLECTING.equals(message)) {
			mainDeviceListAdapter.updateread(bpm, rawdata, timestamp);
			updateUI();
			if (mainDeviceListAdapter.fromread) {
				String mydata = prefs.getString(
						MainDeviceListactivity.BT_MY_INTENT, "");
				final String timevalue = prefs.getString(
						MainDeviceListactivity.BT_SESSION_START_TIME, "");
				// Parses the stored start time with a 12-hour pattern. If the stored value is
				// missing or unparseable, for example the "" default, d keeps the current date and
				// time.
				SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss");
				Date d = new Date();
				try {
					d = sdf.parse(timevalue);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				updateReading = true;				
				dataList.setAdapter(rAdapter);
				rAdapter.value(mydata, service, mDeviceName, mDeviceAddress,
						workspace.getSessionStartTime(), d, rawdata, false);
				rAdapter.notifyDataSetChanged();				
				mainDeviceListAdapter.fromread = false;
			}
		} else if (Workspace.READING_UPDATE.equals(message)) {

		}
	}
	
	/**
	 * DATA_COLLECTING, DATA_COLLECTED and WRITE_DATA only refresh the UI. READ_DATA also pushes
	 * the bpm into the device adapter. READING_UPDATE and CONNECTION_UPDATE change nothing.
	 */
	@Override
	public void updateSessionListener(String msg, Data data, String bpm,
			Date timstamp, byte[] rawValue) {
		if (Workspace.DATA_COLLECTING.equals(msg)) {
			updateUI();
		} else if (Workspace.READING_UPDATE.equals(msg)) {

		} else if (Workspace.DATA_COLLECTED.equals(msg)) {
			updateUI();
		} else if (Workspace.CONNECTION_UPDATE.equals(msg)) {

		} else if (Workspace.WRITE_DATA.equals(msg)) {
			updateUI();
		} else if (Workspace.READ_DATA.equals(msg)) {

			updateUI();
			mainDeviceListAdapter.isReadData = true;
			mainDeviceListAdapter.updateBpm(bpm, "");
			mainDeviceListAdapter.notifyDataSetChanged();

		}
	}

	@Override
	public void updateSessionListener(String message, Object data, String bpm,
			Date timestamp, byte[] rawvalue) {
		updateUI();
		// data is null when the sensor connection starts. Only the exact string "Connected"
		// starts a session; any other value just refreshes the UI.
		if ("Connected".equals(data)) {
			// Closes the spinner opened by the connect button. The session and wake lock start
			// here, not when the button is pressed.
			progressdialog(false,"Device Connected");
			startNewSession();
			mainDeviceListAdapter.clearList();
			Cleararray = false;
		}

		else {
			updateUI();
		}
	}
	
	@Override
	public boolean showSharingOption(int MediaID) {
		boolean retVal = false;
		// Only media IDs 0 and 1 are offered as sharing targets.
		if (MediaID == 0 || MediaID == 1) {
			retVal = true;
		}
		return retVal;
	}

	@Override
	public boolean showFileFormat(int FormatId) {
		boolean retVal = false;
		// Only file format ID 3 is offered.
		if (FormatId == 3) {
			retVal = true;
		}
		return retVal;
	}

	@Override
	public Dialog getOptionDialog(final int FormatId,
			final Context context) {
		// No format options dialog is supplied, so this returns null for every format.
		return null;
	}

	@Override
	public void setOptionDialog() {

	}

	@Override
	public EIMessageContent getEIMessagecontentForEmail(
			int FileFormatId) {
		// The subject joins the device name with a suffix; for a device named "HRM" it reads
		// "HRM-Data File".
		EIMessageContent EmailMessage = new EIMessageContent();
		EmailMessage.setSubject(mDevicename + "-Data File");
		EmailMessage.setMessage("File contains data collected using Smart Bluetooth Monitor App");
		// A file is attached only for format ID -1. Building it rewrites the CSV from the current
		// session.
		if (FileFormatId == -1) {
			File file = getCSVFileFromSDCard();
			EmailMessage.setfile(file.getPath());
		}
		return EmailMessage;
	}

	@SuppressLint("InlinedApi")
	@Override
	public File getFileForDropbox() {
		return getCSVFileFromSDCard();
	}

	/**
	 * Uses the app's external files directory, falling back to internal storage when that is
	 * unavailable. The name is derived from the session name with '.', ' ' and ':' replaced by
	 * '_'; for example "Run 10:15.3" becomes "Run_10_15_3.csv". The header must be written first
	 * because it truncates the file, and the data rows are then appended.
	 */
	public File getCSVFileFromSDCard() {
		File myDir = context.getExternalFilesDir(null);
		if (myDir == null)
			myDir = context.getFilesDir();
		File appDir = new File(myDir.getAbsolutePath() + "/SmartBLEMonitor");
		if (!appDir.exists())
			appDir.mkdirs();
		String SessionName = workspace.getSessionName();
		String filename;
		filename = SessionName.replace('.', '_').replace(' ', '_')
				.replace(':', '_');
		filename = (filename + ".csv");
		File file = new File(appDir, filename);
		writeHeaderDataToFile(file);
		ArrayList<Data> data = workspace.getSessionData();
		writeDataToFile(file, data);
		return file;
	}

	/**
	 * Opens the file without append, so any earlier content is replaced. Any failure while writing
	 * is logged rather than thrown, and the caller still returns the file.
	 */
	public void writeHeaderDataToFile(File file) {		
		OutputStreamWriter fileWriter = null;
		try {
			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(this);
			// The flag defaults to true when the key was never stored.
			boolean PolarEnabled = preferences
					.getBoolean(IADSettingsActivity.PREF_IAD_ENABLED, true);
			FileOutputStream fileStream = null;
			try {
				fileStream = new FileOutputStream(file);
				fileWriter = new OutputStreamWriter(fileStream);
				String SessionName = workspace.getSessionName();
				Date SessionStartTime = workspace.getSessionStartTime();
				Date SessionEndTime = workspace.getSessionEndTime();
				String Starttime = formatter.format(SessionStartTime);
				String Endtime = formatter.format(SessionEndTime);
				fileWriter.append("Session ID: ," + SessionName + ", , , "
						+ "Start Time:, " + Starttime + ", " + "End Time:, "
						+ Endtime);
				fileWriter.append("\n\n");

				String PolarHeaderString = "";

				// With 42 data items, the enabled branch gives the header
				// "#,Device,Timestamp,Data_Seq#, Count =42". Otherwise the device name and a comma
				// are placed directly after "Timestamp", followed by the count.
				if (PolarEnabled) {
					PolarHeaderString = ",Data_Seq#"; 
					PolarHeaderString += ", Count =";
				}

				else {
					PolarHeaderString = mDevicename + ","; 
				}

				fileWriter.append("#,Device," + "Timestamp"+ PolarHeaderString + workspace.getIADDataCount() + "\n");
				fileWriter.append("\n");				
			
			} catch (Exception ex) {
				Log.i("SMP", "Exception - " + ex.toString());
			}
		} finally {
			try {
				// Closing also closes the file stream under the writer.
				if (fileWriter != null)
					fileWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Opens in append mode so rows follow the header. Each row is "index , device , timestamp ,
	 * value", with " , bpm" added only when the "isread" preference is true. An empty list adds
	 * nothing.
	 */
	public void writeDataToFile(File file, ArrayList<Data> data) {
		OutputStreamWriter fileWriter = null;		
		try {			
			FileOutputStream fileStream = null;
			try {
				fileStream = new FileOutputStream(file, true);
				fileWriter = new OutputStreamWriter(fileStream);				
				String comma = " , ";
				for (int dataIdx = 0; dataIdx < data.size(); dataIdx++) {
					Data nextData = data.get(dataIdx);
					String dataValue = nextData.getData();
					String bpm = nextData.getBpm();
					// The preference is read again for every row, so all rows in one file use the
					// value at the time of writing.
					boolean isread = prefs.getBoolean("isread", false);
					String devicename = nextData.getKey();
					String sDate = formatter.format(data.get(dataIdx)
							.getTimestamp());
					if (isread) {
						fileWriter.append(dataIdx + comma + devicename + comma
								+ sDate + comma + dataValue + comma + bpm);
					} else {
						fileWriter.append(dataIdx + comma + devicename + comma
								+ sDate + comma + dataValue);
					}

					fileWriter.append("\n");
				}
			} catch (IOException e) {			
				e.printStackTrace();
			}
		} finally {
			try {
				if (fileWriter != null) {
					fileWriter.flush();
					fileWriter.close();
				}
			} catch (IOException e) {			
				e.printStackTrace();
			}
		}
	}
	/**
	 * Returns true only while the "First" key is absent or true. It stores false before returning,
	 * so every later call returns false.
	 */
	private boolean isFirstTimer() {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		boolean result = preferences.getBoolean("First", true);

		if (result) {
			Editor editor = preferences.edit();
			editor.putBoolean("First", false);
			editor.commit();
		}
		return result;
	}
}
