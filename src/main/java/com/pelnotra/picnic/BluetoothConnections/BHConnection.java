/*
 * Connects to one Bluetooth device by address through the `BTClient` library and turns its data
 * messages into timestamped samples in the base class's queues. `startConnection` builds the
 * client and listener, and `resumeConnection` then attaches the listener and starts the client if
 * it reports a connection. `pauseConnection` and `destroyConnection` detach the listener again.
 * `Newhandler` is passed to `NewConnectedListener`, and its messages drive the queueing: each
 * batch carries one text time for its first sample, and later samples are stamped at a fixed
 * millisecond step from it.
 */
package com.pelnotra.picnic.BluetoothConnections;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import zephyr.android.BioHarnessBT.BTClient;
import zephyr.android.BioHarnessBT.ZephyrProtocol;

public class BHConnection extends Connection {
	private static final String TAG = "com.inneractive";

	/**
	 * This class overrides `isConnected` and `setConnected`, so those methods read and write this
	 * field, not the base class's own flag. Within this class it is set only once, at the end of
	 * `startConnection`.
	 */
	private boolean mConnected = false;

	private String mDeviceAddress;
	private String mDeviceName = "";

	BluetoothAdapter adapter = null;

	/**
	 * Null until `startConnection` runs with a non-null address. `pauseConnection` and
	 * `destroyConnection` dereference it only when `isConnected()` is true, and this class sets
	 * that to true only after creating the client.
	 */
	BTClient _bt;
	ZephyrProtocol _protocol;
	NewConnectedListener _NConnListener;

	/**
	 * Hold the most recent general-packet and 100mg accelerometer CSV strings. Each new message of
	 * that kind overwrites them.
	 */
	protected String GPMsgCsv = null;
	protected String ACCMsgCsv = null;
	protected String EcgMsgCsv = null;

	/**
	 * The pattern must match the timestamp strings found in the handler's bundles. The handler has
	 * no Looper argument, so it binds to the constructing thread's Looper and this formatter is
	 * used only on that thread.
	 */
	private final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
	public final static String EMPTY_DATA = " , , , ";

	/**
	 * After this constructor, the queues are the default `BH3_KEY` queue from the base constructor
	 * plus the three named here. A queue keyed "" is added later, by `addToQueue`, when the first
	 * general packet arrives.
	 */
	public BHConnection(Context context, String deviceName, String deviceAddress) {
		super(context, "BH3_KEY");
		mDeviceName = deviceName;
		mDeviceAddress = deviceAddress;

		addQueue("ECG_QUEUE");
		addQueue("BREATHING_QUEUE");
		addQueue("ACCEL_QUEUE");
	}

	@Override
	public void startConnection() {

		Log.i(TAG, "BH - startConnection () ");

		String BhMacID = mDeviceAddress;
		// With no address, the method only logs, and the connection stays unconnected with `_bt`
		// null.
		if (mDeviceAddress == null) {
			Log.d(TAG, "No device selected for connecting - " + getClass().getCanonicalName());
		} else {
			adapter = BluetoothAdapter.getDefaultAdapter();

			// `getRemoteDevice` throws `IllegalArgumentException` for an address not in MAC
			// format. The name passed to the constructor is replaced by the device's reported
			// name.
			BluetoothDevice Device = adapter.getRemoteDevice(BhMacID);
			mDeviceName = Device.getName();
			Log.i(TAG, "Creating BTClient - " + BhMacID + mDeviceName);

			_bt = new BTClient(adapter, BhMacID);

			// The listener is created here but only registered with the client in
			// `resumeConnection`, so no data arrives until that is called.
			_NConnListener = new NewConnectedListener(Newhandler, Newhandler, getContext());

			// The connected state is copied once from the client here. Nothing else in this class
			// refreshes it.
			setConnected(_bt.IsConnected());
		}

	}

	@Override
	public void destroyConnection() {

		Log.i(TAG, "BH - destroyConnection () - ");
		// If the client never reported a connection, it is neither detached nor closed here.
		if (isConnected()) {
			Log.i(TAG, "BH - destroyConnection () - _bt is connected... CLOSING ");
			_bt.removeConnectedEventListener(_NConnListener);
			_bt.Close();
		}
	}

	@Override
	public void resumeConnection() {

		// Does nothing until `startConnection` has created the client with a valid address.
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
			Log.i(TAG, "BH - pauseConnection () - _bt is connected... PAUSING");
			// Only the listener is removed and the client keeps running. A later
			// `resumeConnection` re-adds the listener and calls `start()` again.
			_bt.removeConnectedEventListener(_NConnListener);
		}
	}

	// Message codes: general packet, breathing, ECG, accelerometer and ACC csv
	private final Handler Newhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// If the timestamp fails to parse, the current time is used. The packet goes into the
			// "" queue through `addToQueue`, which creates that queue if needed and saves the data
			// type to preferences.
			case NewConnectedListener.GP_MSG_ID:
				GPMsgCsv = msg.getData().getString("GPMsgCsv");
				String timestampStr = msg.getData().getString("timestamp");
				if (GPMsgCsv != null) {
					Date timestamp = null;
					try {
						timestamp = formatter.parse(timestampStr);
					} catch (ParseException e) {
						timestamp = new Date();
					}
					addToQueue("", GPMsgCsv, timestamp,"","");
				}
				break;

			case NewConnectedListener.BREATHING_MSG_ID: {

				String BPTimeStampString = msg.getData().getString(NewConnectedListener.BREATHING_TIME);
				Date BpFirstSampleTime = null;
				try {
					BpFirstSampleTime = formatter.parse(BPTimeStampString);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// Breathing samples are 56 ms apart and exactly 19 are read (i = 0..18), so the
				// array must hold at least 19 values. For example, with a first sample at
				// 12:00:00.000, sample 18 is stamped 12:00:01.008.
				int BPSampleRate = 56;
				for (int i = 0; i <= 18; i++) {
					Long BpTimeDelay = BpFirstSampleTime.getTime() + i * BPSampleRate;
					Date CurrentBPSampleTime = new Date(BpTimeDelay);
					String BPSamples = String.valueOf(msg.getData().getShortArray(NewConnectedListener.BREATHING_RAWDATA)[i]);
					
					addToQueueWithKey("BREATHING_QUEUE", BPSamples, CurrentBPSampleTime,"","");
				}
			}

				break;

			case NewConnectedListener.ECG_MSG_ID: {

				String EcgtimeStr = msg.getData().getString(NewConnectedListener.ECG_TIME);
				short[] ecgsamples = msg.getData().getShortArray(NewConnectedListener.ECG_RAWDATA);
				Date firstSampleTime = null;
				try {
					firstSampleTime = formatter.parse(EcgtimeStr);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// milliseconds between ECG samples
				int sampleRate = 4;
				// Every ECG sample in the array is queued, 4 ms apart. If the array holds 63
				// samples, the last one is stamped 248 ms after the first.
				for (int i = 0; i < ecgsamples.length; i++) {
					Long ecgtimedelay = firstSampleTime.getTime() + i * sampleRate;
					Date currentSampleTime = new Date(ecgtimedelay);
					String EcgSamples = String.valueOf(ecgsamples[i]);

					addToQueueWithKey("ECG_QUEUE", EcgSamples, currentSampleTime,"","");
				}
				Log.i(TAG, "Added all ecg data to queue");

			}

				break;
			case NewConnectedListener.ACCEL_MSG_ID: {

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
				// Accelerometer samples are 20 ms apart and 21 are read (a = 0..20), so each axis
				// array needs at least 21 values. The last sample lands 400 ms after the first,
				// and each is stored as text such as "X1.0Y0.5Z-0.2".
				int AccelerometerSampleRate = 20;
				for (int a = 0; a <= 20; a++) {
					Long AccelTimeDelay = AccelFirstTime.getTime() + a * AccelerometerSampleRate;

					Date CurrentAccelSampleTime = new Date(AccelTimeDelay);
					String AccelSamples = "X" + Accel_x[a] + "Y" + Accel_Y[a] + "Z" + Accel_Z[a];
					
					addToQueueWithKey("ACCEL_QUEUE", AccelSamples, CurrentAccelSampleTime,"","");
				}
			}
				break;
			// This CSV is only kept in the field; it is not queued.
			case NewConnectedListener.ACCEL_100mg_MSG_ID:
				ACCMsgCsv = msg.getData().getString("ACCMsgCsv");
				break;

			default:
				break;

			}
		}
	};
	
	/**
	 * Required by `Connection`; samples reach the queues through the handler instead.
	 */
	public void readData(){

	}

	@Override
	public boolean isConnected() {
		return mConnected;
	}

	@Override
	public void setConnected(boolean connectionState) {
		mConnected = connectionState;
	}

	/**
	 * Takes effect only on the next call to `startConnection`.
	 */
	public void setAddress(String newAddress) {
		this.mDeviceAddress = newAddress;
	}
}
