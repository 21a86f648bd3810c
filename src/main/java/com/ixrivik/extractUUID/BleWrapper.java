/*
 * Wraps one Android BluetoothGatt client so an activity can talk to a BLE device without handling
 * the callback object itself. The order of calls is initialize, then connect. Connection-state,
 * discovery, read and notification events arrive in the private callback, which updates the cached
 * state and forwards results to ConnectionCallbacks. Reads and notifications share one decoder
 * that turns raw bytes into a display string, an int and a timestamp. Connected state, the gatt
 * object and the service list are shared between the caller's thread and the Bluetooth callback
 * thread.
 */
package com.ixrivik.extractUUID;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.pelnotra.smartbluetooth.MainDeviceListactivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Drives one BluetoothGatt connection: connects to an address, discovers the services, lists a
 * service's characteristics, reads values and turns notifications on or off. Everything it learns
 * is reported through ConnectionCallbacks.
 */
public class BleWrapper {

	/**
	 * Used as the Context both for the Bluetooth system service and for connectGatt.
	 */
	private Activity mParent;
	private ConnectionCallbacks mUiCallback;
	private BluetoothManager mBluetoothManager;
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothDevice mBluetoothDevice;
	/**
	 * Null until connect succeeds and again after close; disconnect keeps it so a later connect to
	 * the same address can reuse it.
	 */
	private BluetoothGatt mBluetoothGatt;
	/**
	 * Set only by getCharacteristicsForService, so it is null until a service has been chosen.
	 */
	private BluetoothGattService mBluetoothSelectedService;
	/**
	 * Empty until the first successful discovery, then replaced by the list the gatt returns; a
	 * disconnect does not clear it.
	 */
	private List<BluetoothGattService> mBluetoothGattServices = new ArrayList<BluetoothGattService>();
	/**
	 * Written only from the Bluetooth callback and from close, and read by isConnected.
	 */
	private boolean mConnected = false;

	public BleWrapper(Activity parent, ConnectionCallbacks callback) {
		this.mParent = parent;
		this.mUiCallback = callback;
	}

	/**
	 * Returns false where the device has no Bluetooth.
	 */
	public boolean initialize() {
		// The manager is fetched once and kept, while the adapter is read again on every call.
		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) mParent.getSystemService(Context.BLUETOOTH_SERVICE);
			if (mBluetoothManager == null) return false;
		}
		mBluetoothAdapter = mBluetoothManager.getAdapter();
		return mBluetoothAdapter != null;
	}

	/**
	 * A GATT object already made for the same address is reconnected rather than opened again.
	 */
	public boolean connect(final String deviceAddress) {
		// initialize must have returned true first; otherwise there is no adapter and this returns
		// false.
		if (mBluetoothAdapter == null || deviceAddress == null) return false;
		// mBluetoothDevice is never null here, because it is set together with mBluetoothGatt
		// whenever a new gatt is made.
		if (mBluetoothGatt != null && mBluetoothDevice.getAddress().equals(deviceAddress)) {
			return mBluetoothGatt.connect();
		}
		mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(deviceAddress);
		// autoConnect false asks for a direct connection attempt, and all events go to
		// mBleCallback; the true result only means the request was made, not that the link is up.
		mBluetoothGatt = mBluetoothDevice.connectGatt(mParent, false, mBleCallback);
		return mBluetoothGatt != null;
	}

	public void disconnect() {
		if (mBluetoothGatt != null) mBluetoothGatt.disconnect();
	}

	/**
	 * After close, connect always builds a new gatt, even for the same address.
	 */
	public void close() {
		if (mBluetoothGatt != null) mBluetoothGatt.close();
		mBluetoothGatt = null;
		mConnected = false;
	}

	public boolean isConnected() {
		return mConnected;
	}

	public BluetoothGatt getGatt() {
		return mBluetoothGatt;
	}

	public BluetoothDevice getDevice() {
		return mBluetoothDevice;
	}

	public List<BluetoothGattService> getCachedServices() {
		// Returns the live list, not a copy, and the list is replaced on the next successful
		// discovery.
		return mBluetoothGattServices;
	}

	public BluetoothGattService getCachedService() {
		return mBluetoothSelectedService;
	}

	public void getCharacteristicsForService(final BluetoothGattService service) {
		if (service == null) return;
		mBluetoothSelectedService = service;
		// Runs synchronously from the cached service object; no request goes to the device.
		mUiCallback.uiCharacteristicForService(mBluetoothGatt, mBluetoothDevice, service, service.getCharacteristics());
	}

	/**
	 * The value arrives later, through uiNewValueForCharacteristic.
	 */
	public void requestCharacteristicValue(BluetoothGattCharacteristic ch) {
		if (mBluetoothGatt == null || ch == null) return;
		// The result of readCharacteristic is ignored; if the read is refused or fails, no value
		// callback ever follows.
		mBluetoothGatt.readCharacteristic(ch);
	}

	/**
	 * Also writes the Client Characteristic Configuration descriptor, without which the device sends
	 * nothing.
	 */
	public void setNotificationForCharacteristic(BluetoothGattCharacteristic ch, boolean enabled) {
		if (mBluetoothGatt == null || ch == null) return;
		// Enabling locally comes first so that incoming notifications are delivered once the
		// device starts sending them.
		mBluetoothGatt.setCharacteristicNotification(ch, enabled);
		BluetoothGattDescriptor descriptor = ch.getDescriptor(UUID.fromString(MainDeviceListactivity.CLIENT_CHARACTERISTIC_CONFIG));
		// Without this descriptor only the local flag changes and the device is not told anything.
		if (descriptor != null) {
			descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
			mBluetoothGatt.writeDescriptor(descriptor);
		}
		// Called at once, before the descriptor write has completed, and only when enabling.
		if (enabled) mUiCallback.uiGotNotification(mBluetoothGatt, mBluetoothDevice, ch.getService(), ch);
	}

	/**
	 * Heart rate in bpm (bit 0 of the flags picks an 8 or 16-bit value), battery level in percent,
	 * appearance and sensor location by name; anything else as text, with its first byte as the
	 * number.
	 */
	private void getCharacteristicValue(BluetoothGattCharacteristic ch) {
		byte[] rawValue = ch.getValue();
		// An empty or missing value produces no callback at all.
		if (rawValue == null || rawValue.length == 0) return;
		UUID uuid = ch.getUuid();
		int intValue;
		String strValue;
		if (uuid.equals(BleDefinedUUIDs.Characteristic.HEART_RATE_MEASUREMENT)) {
			// Bit 0 of the flags byte picks the width, and the value starts at offset 1; for
			// example {0x00, 0x48} is read as UINT8 72 and {0x01, 0x48, 0x00} as little-endian
			// UINT16 72, both giving "72 bpm".
			int format = (rawValue[0] & 0x01) != 0 ? BluetoothGattCharacteristic.FORMAT_UINT16 : BluetoothGattCharacteristic.FORMAT_UINT8;
			intValue = ch.getIntValue(format, 1);
			strValue = intValue + " bpm";
		} else if (uuid.equals(BleDefinedUUIDs.Characteristic.BATTERY_LEVEL)) {
			intValue = ch.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
			strValue = intValue + "% battery level";
		} else if (uuid.equals(BleDefinedUUIDs.Characteristic.APPEARANCE) && rawValue.length > 1) {
			intValue = ch.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 0);
			strValue = BleNamesResolver.resolveAppearance(intValue);
		} else if (uuid.equals(BleDefinedUUIDs.Characteristic.BODY_SENSOR_LOCATION)) {
			intValue = ch.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
			strValue = BleNamesResolver.resolveHeartRateSensorLocation(intValue);
		} else {
			// A Java byte is signed, so a first byte of 0xFF gives -1 here, not 255.
			intValue = rawValue[0];
			strValue = ch.getStringValue(0);
		}
		// The timestamp is the phone's local time when the value was decoded, not a time sent by
		// the device.
		String timestamp = new SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault()).format(new Date());
		mUiCallback.uiNewValueForCharacteristic(mBluetoothGatt, mBluetoothDevice, ch.getService(), ch, strValue, intValue, rawValue, timestamp);
	}

	/**
	 * Its methods run on a Bluetooth binder thread, so every callback to mUiCallback is made off
	 * the UI thread.
	 */
	private final BluetoothGattCallback mBleCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				mConnected = true;
				mUiCallback.uiDeviceConnected(gatt, mBluetoothDevice);
				// Discovery is started only after the link is up; its result arrives in
				// onServicesDiscovered.
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				mConnected = false;
				mUiCallback.uiDeviceDisconnected(gatt, mBluetoothDevice);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// A failed discovery sends nothing and leaves the earlier service list in place.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				mBluetoothGattServices = gatt.getServices();
				mUiCallback.uiAvailableServices(gatt, mBluetoothDevice, mBluetoothGattServices);
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			// Failed reads are dropped without any callback.
			if (status == BluetoothGatt.GATT_SUCCESS) getCharacteristicValue(characteristic);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			// Notifications carry no status, so every change is decoded.
			getCharacteristicValue(characteristic);
		}
	};
}
