/*
 * Receives sensor messages from a BTClient through a Handler and stores each kind as timestamped
 * string samples in the queues inherited from Connection. Each message type has its own queue,
 * except general packets, which use the empty-named queue. startConnection creates the client and
 * the listener, and resumeConnection attaches the listener and starts the client if it is
 * connected. pauseConnection detaches the listener, and destroyConnection also closes the client.
 * Every stored sample sets the shared WriteToDB flag, so the add that follows can flush the queues
 * to the session table.
 */
package com.pelnotra.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pelnotra.bluetooth.NewConnectedListener;
import com.pelnotra.log.InfinitLog.IADLogHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import zephyr.android.BioHarnessBT.BTClient;
import zephyr.android.BioHarnessBT.ZephyrProtocol;

/**
 * Keeps its own connected flag and overrides isConnected and setConnected, so Connection's flag is
 * not used for this class.
 */
public class BHConnection extends Connection {
	private static final String TAG = "com.inneractive";

	private boolean mConnected = false;
	private String mDeviceName = "";
	private String mDeviceAddress;

	NewConnectedListener _NConnListener;
	ZephyrProtocol _protocol;
	BTClient _bt;

	BluetoothAdapter adapter = null;

	protected String GPMsgCsv = null;
	protected String ACCMsgCsv = null;
	protected String EcgMsgCsv = null;

	public static final String EMPTY_DATA = " , , , ";

	/**
	 * Must match the timestamp strings put into the message bundles; a mismatch raises
	 * ParseException in the handler.
	 */
	private final SimpleDateFormat formatter = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());

	/**
	 * The key is passed as the default queue name, so this connection starts with four queues:
	 * BH3_KEY plus the three added here.
	 */
	public BHConnection(Context context, String deviceName, String deviceAddr) {
		super(context, "BH3_KEY");
		this.mDeviceName = deviceName;
		this.mDeviceAddress = deviceAddr;

		addQueue("ECG_QUEUE");
		addQueue("BREATHING_QUEUE");
		addQueue("ACCEL_QUEUE");
	}

	// The Handler that gets information back from the BTClient
	private final Handler Newhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs for every message, including unknown ids that reach the default branch.
			IADLogHelper.GetBH3DataReceived();

			switch (msg.what) {
			case NewConnectedListener.GP_MSG_ID: // general packet
				GPMsgCsv = msg.getData().getString("GPMsgCsv");
				String timestampStr = msg.getData().getString("timestamp");


				if(GPMsgCsv != null){
					Date timestamp;
					try {
						// If the time cannot be parsed, the packet is stamped with the current
						// device time instead of being dropped.
						timestamp = formatter.parse(timestampStr);
					} catch (ParseException e) {
						timestamp = new Date();
					}

					// The empty queue name is a key of its own, created on first use by
					// addToQueue. It is not the default queue. WriteToDB makes each add store
					// what the queue holds in the session table.
					WriteToDB = true;
					addToQueue("", GPMsgCsv, timestamp, "","");
				}
				break;

			case NewConnectedListener.BREATHING_MSG_ID: // breathing summary
				String BPTimeStampString = msg.getData().getString(NewConnectedListener.BREATHING_TIME);

				Date BpFirstSampleTime = null;
				try {
					BpFirstSampleTime = formatter.parse(BPTimeStampString);
				} catch (ParseException e) {
					e.printStackTrace();
				}

				// Takes 19 breathing samples (indexes 0 to 18) spaced 56 ms apart; for example,
				// sample 18 is stamped 1008 ms after the first sample time.
				for (int i = 0; i <= 18; i++) {
					Long BpTimeDelay = BpFirstSampleTime.getTime() + (i * 56);
					Date CurrentBPSampleTime = new Date(BpTimeDelay);

					String BPSamples = String.valueOf(msg.getData().getShortArray(NewConnectedListener.BREATHING_RAWDATA)[i]);
					WriteToDB = true;
					addToQueueWithKey("BREATHING_QUEUE", BPSamples,
							CurrentBPSampleTime, "", "");
				}

				break;

			case NewConnectedListener.ECG_MSG_ID: // ECG samples
				String EcgtimeStr = msg.getData().getString(NewConnectedListener.ECG_TIME);
				short[] ecgsamples = msg.getData().getShortArray(NewConnectedListener.ECG_RAWDATA);

				Date firstSampleTime = null;
				try {
					firstSampleTime = formatter.parse(EcgtimeStr);
				} catch (ParseException e) {
					e.printStackTrace();
				}

				// ECG sample i is stamped 4 ms after sample i-1; for example, sample 10 is 40 ms
				// after the first sample time.
				for (int i = 0; i < ecgsamples.length; i++) {
					Long ecgtimedelay = firstSampleTime.getTime() + (i * 4);
					Date currentSampleTime = new Date(ecgtimedelay);

					String EcgSamples = String.valueOf(ecgsamples[i]);
					WriteToDB = true;
					addToQueueWithKey("ECG_QUEUE", EcgSamples, currentSampleTime,
							"", "");
				}
				Log.i("com.inneractive", "Added all ecg data to queue");

				break;

			case NewConnectedListener.ACCEL_MSG_ID: { // accelerometer samples

				String AccelTimeStampString = msg.getData().getString(NewConnectedListener.ACCEL_TIME);
				double[] Accel_x = msg.getData().getDoubleArray(NewConnectedListener.ACCEL_X);
				double[] Accel_Y = msg.getData().getDoubleArray(NewConnectedListener.ACCEL_Y);
				double[] Accel_Z = msg.getData().getDoubleArray(NewConnectedListener.ACCEL_Z);


				Date AccelFirstTime = null;
				try {
					AccelFirstTime = formatter.parse(AccelTimeStampString);
				} catch (ParseException e) {
					e.printStackTrace();
				}

				// Takes 21 accelerometer samples spaced 20 ms apart, so the last is 400 ms after
				// the first sample time.
				for (int i = 0; i <= 20; i++) {
					Long AccelTimeDelay = AccelFirstTime.getTime() + (i * 20);
					Date CurrentAccelSampleTime = new Date(AccelTimeDelay);

					// Packs the three axes into one string, for example X1.0Y-0.5Z0.25.
					String AccelSamples = "X" + Accel_x[i] + "Y"
							+ Accel_Y[i] + "Z" + Accel_Z[i];
					WriteToDB = true;
					addToQueueWithKey("ACCEL_QUEUE", AccelSamples,
							CurrentAccelSampleTime, "", "");
				}
			}
				break;
			case NewConnectedListener.ACCEL_100mg_MSG_ID: // accelerometer init
				// Only stores the string; it is not queued or written to the database.
				ACCMsgCsv = msg.getData().getString("ACCMsgCsv");
				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean isConnected() {
		return mConnected;
	}

	@Override
	public void setConnected(boolean connected) {
		mConnected = connected;
	}

	@Override
	public void readData() {
	}

	@Override
	public void startConnection() {
		Log.i(TAG, "BH - startConnection () ");
		String BhMacID = mDeviceAddress;

		// With no address nothing is created, so _bt stays null and resumeConnection does nothing.
		if (mDeviceAddress == null) {
			Log.d(TAG,
					"No device selected for connecting - "
							+ getClass().getCanonicalName());
		} else {
			adapter = BluetoothAdapter.getDefaultAdapter();
			BluetoothDevice Device = adapter.getRemoteDevice(BhMacID);
			// The display name is taken from the adapter's device record, replacing the name given
			// to the constructor.
			mDeviceName = Device.getName();

			Log.i(TAG, "Creating BTClient - " + BhMacID + mDeviceName);

			_bt = new BTClient(adapter, BhMacID);

			// The listener is created here but attached only in resumeConnection, so no data
			// arrives until resume is called.
			_NConnListener = new NewConnectedListener(Newhandler, Newhandler,
					getContext());

			// The connected flag reflects the client's state right after construction; destroy and
			// pause act only when it is true.
			setConnected(_bt.IsConnected());
		}

	}

	@Override
	public void destroyConnection() {
		Log.i(TAG, "BH - destroyConnection () - ");
		if (isConnected()) {
			Log.i(TAG,
					"BH - destroyConnection () - _bt is connected... CLOSING ");
			_bt.removeConnectedEventListener(_NConnListener);
			_bt.Close();
		}

	}

	@Override
	public void resumeConnection() {
		if (_bt != null) {
			Log.i(TAG, "BH - resumeConnection () - _bt != null");
			_bt.addConnectedEventListener(_NConnListener);
			if (_bt.IsConnected()) {
				Log.i(TAG, "BH - resumeConnection () - _bt is connected ... Starting...");
				_bt.start();
			}
		}

	}

	@Override
	public void pauseConnection() {
		Log.i(TAG, "BH - pauseConnection () -");
		if (isConnected()) {
			Log.i(TAG,
					"BH - pauseConnection () - _bt is connected... PAUSING");
			
			// Only detaches the listener; the client stays open, so resumeConnection can attach it
			// again.
			_bt.removeConnectedEventListener(_NConnListener);

			
		}
	}

	public void setAddress(String Address) {
		// Takes effect on the next startConnection; an existing client keeps its address.
		this.mDeviceAddress = Address;
		
	}

}
