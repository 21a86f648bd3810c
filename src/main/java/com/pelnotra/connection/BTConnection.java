/*
 * Base class for connections that talk to a local BluetoothService. startConnection binds the
 * service named by getServiceClass and registers a broadcast receiver with the subclass's filter.
 * Once the binding completes, onServiceConnected initializes the service and connects to the
 * stored address. Broadcasts are handed to processReceivedData, which subclasses override together
 * with getServiceClass and getUpdateIntentFilter. The serviceBound and receiverRegistered flags
 * record what is held, so pause, resume and destroy release or re-acquire each resource only once.
 */
package com.pelnotra.connection;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.pelnotra.bluetooth.BluetoothService;
import com.pelnotra.log.InfinitLog.IADLogHelper;
import com.pelnotra.log.InfinitLog.InfinitLog;

/*
 *  Base class for bluetooth service connections
 */

public abstract class BTConnection extends Connection {
	private static final String TAG = BTConnection.class.getSimpleName();

	private String mDeviceName = "";
	private String mDeviceAddress;

	private BluetoothService mBluetoothService;

	private Context context;
	private boolean serviceBound = false, receiverRegistered = false;

	public BTConnection(Context context, String deviceName, String deviceAddr,
			String DEFAULT_KEY) {
		super(context, DEFAULT_KEY);
		this.context = context;
		this.mDeviceName = deviceName;
		this.mDeviceAddress = deviceAddr;

	}

	/**
	 * A subclass supplies the service class here; startConnection builds its bind Intent from it.
	 */
	protected Class<? extends BluetoothService> getServiceClass() {
		return null;
	}

	private final ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder service) {
			IADLogHelper.logBluetoothServiceConnected(mDeviceName);

			mBluetoothService = ((BluetoothService.LocalBinder) service)
					.getService();
			// A failed initialize is only logged; the connect attempt below still runs.
			if (!mBluetoothService.initialize()) {
				InfinitLog.L("com.session_moniter",
						"Unable to initialize Bluetooth - " + mDeviceName, "i");
			}
			connectToDevice();
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			Log.i(TAG, "Bluetooth Service Disconnected ... " + mDeviceName);
			mBluetoothService = null;
		}
	};

	/**
	 * Needs a bound service, so it is called from onServiceConnected; it returns false when no
	 * address is set.
	 */
	protected boolean connectToDevice() {
		// Automatically connects to the device upon successful start-up
		// initialization.
		boolean result = false;
		if (mDeviceAddress != null) {
			result = mBluetoothService.connect(mDeviceAddress);
		} else {
			Log.d(TAG, "No device selected for connecting - "
					+ getClass().getCanonicalName());
			Toast.makeText(context,
					"No device selected. Select a device from settings",
					Toast.LENGTH_LONG).show();
		}

		return result;
	}

	public void reConnectToDevice() {

	}

	/**
	 * The default filter has no actions, so it matches no broadcasts unless a subclass adds them.
	 */
	protected IntentFilter getUpdateIntentFilter() {

		return new IntentFilter();
	}

	protected void processReceivedData(Context context, Intent intent) {

	}

	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			Log.i(TAG, "Received broadcast - " + action);
			try {
				// Exceptions from subclass parsing are logged and not rethrown, so a bad broadcast
				// does not escape onReceive.
				processReceivedData(context, intent);
			} catch (Exception ex) {
				Log.i(TAG,
						"Exception in GATT broadcast receiver - "
								+ ex.toString());
			}
		}
	};


	@Override
	public void startConnection() {
		IADLogHelper.logStartConnection();

		Intent gattServiceIntent = new Intent(context, getServiceClass());
		// The service is bound before the receiver is registered. destroyConnection releases both.
		serviceBound = context.bindService(gattServiceIntent, mServiceConnection,
				Context.BIND_AUTO_CREATE);

		// Register Broadcast Receiver
		context.registerReceiver(mGattUpdateReceiver, getUpdateIntentFilter());
		receiverRegistered = true;

	}

	@Override
	public void destroyConnection() {

		// The device is disconnected only while connected; the binding and the receiver are
		// released whenever they are held.
		if (isConnected()) {

			Log.i(TAG, "Unbinding from bluetooth service ... " + mDeviceName);
			mBluetoothService.disconnect();
			
		}
		if (serviceBound) {
			context.unbindService(mServiceConnection);
			mBluetoothService = null;
			serviceBound = false;
		}
		// Unregisters the receiver through the same guarded path, so a second destroy does not
		// unregister it twice.
		pauseConnection();

	}

	@Override
	public void resumeConnection() {
		// After destroyConnection the binding flag is false, so a resume after destroy does not
		// register the receiver again.
		if (serviceBound && !receiverRegistered) {
			context.registerReceiver(mGattUpdateReceiver, getUpdateIntentFilter());
			receiverRegistered = true;
		}
	}

	@Override
	public void pauseConnection() {
		// Releases only the receiver; the service binding is kept until destroyConnection.
		if (receiverRegistered) {
			InfinitLog.L("com.session_moniter",
					"Connection - pauseConnection... " + mDeviceName, "i");
			context.unregisterReceiver(mGattUpdateReceiver);
			receiverRegistered = false;
		}
	}

	public void setAddress(String deviceAddr) {
		this.mDeviceAddress = deviceAddr;
	}
	
	protected BluetoothService getBluetoothService() {
		return mBluetoothService;
	}

}
