/*
 * Runs a connection through a bound BluetoothService. startConnection binds the subclass's service
 * and registers for its update broadcasts. Once bound, the service is initialized and connected to
 * the stored address, and each broadcast it sends goes to processReceivedData. destroyConnection
 * disconnects and unbinds.
 */
package com.pelnotra.picnic.Bluetooth;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.pelnotra.picnic.BluetoothConnections.Connection;

/**
 * The library's base for connections run by a bound BluetoothService, over the library's
 * Connection: the copy of com.pelnotra.connection.BTConnection.
 */
public abstract class BTConnection extends Connection {

	private static final String TAG = BTConnection.class.getSimpleName();
	private String mDeviceName = "";
	private String mDeviceAddress;
	/**
	 * Null until the bind completes and again after unbinding or loss of the service.
	 */
	private BluetoothService mBluetoothService;
	private Context context;

	public BTConnection(Context context, String deviceName, String deviceAddr, String DEFAULT_KEY) {
		super(context, DEFAULT_KEY);
		this.context = context;
		this.mDeviceName = deviceName;
		this.mDeviceAddress = deviceAddr;
	}

	/**
	 * Subclasses name the service that startConnection binds to.
	 */
	protected abstract Class<? extends BluetoothService> getServiceClass();

	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service) {
			// The binder must be this library's LocalBinder, whose getService returns this
			// library's service type.
			mBluetoothService = ((BluetoothService.LocalBinder) service).getService();
			// A failed initialize is only logged, and connecting is tried anyway.
			if (!mBluetoothService.initialize()) {
				Log.i(TAG, "Unable to initialize Bluetooth - " + mDeviceName);
			}
			// The address is used only here, so setAddress must be called before the bind
			// completes to take effect on this connection.
			connectToDevice();
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			mBluetoothService = null;
		}
	};

	protected boolean connectToDevice() {
		if (mDeviceAddress != null) {
			return mBluetoothService.connect(mDeviceAddress);
		}
		// ServiceConnection callbacks run on the main thread, so the toast can be shown from here.
		Toast.makeText(context, "No device selected. Select a device from settings", Toast.LENGTH_LONG).show();
		return false;
	}

	/**
	 * The actions subclasses receive; processReceivedData handles them.
	 */
	protected abstract IntentFilter getUpdateIntentFilter();

	protected abstract void processReceivedData(Context context, Intent intent);

	private final BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			try {
				// Any exception is caught and logged, so one bad broadcast cannot crash the app or
				// stop later ones.
				processReceivedData(context, intent);
			} catch (Exception ex) {
				Log.i(TAG, "Exception in the update receiver - " + ex.toString());
			}
		}
	};

	@Override
	public void startConnection() {
		// Binding is asynchronous; the connect happens later in onServiceConnected.
		context.bindService(new Intent(context, getServiceClass()), mServiceConnection, Context.BIND_AUTO_CREATE);
		// Registered right away, so broadcasts sent as soon as the service connects are not
		// missed.
		context.registerReceiver(mUpdateReceiver, getUpdateIntentFilter());
	}

	@Override
	public void destroyConnection() {
		if (isConnected()) {
			mBluetoothService.disconnect();
			context.unbindService(mServiceConnection);
			mBluetoothService = null;
		}
	}

	@Override
	public void resumeConnection() {
	}

	@Override
	public void pauseConnection() {
		if (isConnected()) {
			context.unregisterReceiver(mUpdateReceiver);
		}
	}

	/**
	 * Changes only the address used by the next connectToDevice.
	 */
	public void setAddress(String deviceAddr) {
		this.mDeviceAddress = deviceAddr;
	}
}
