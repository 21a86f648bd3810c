/*
 * Declares the events a BLE session reports to its screen, from connection changes and discovered
 * services to the characteristics of a chosen service and each decoded value. BleWrapper calls
 * these on a Bluetooth thread, in the order connect, discover, choose a service, then read or
 * notify.
 */
package com.ixrivik.extractUUID;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.List;

/**
 * What BleWrapper reports. The calls come on Bluetooth threads; implementers move to the UI thread.
 */
public interface ConnectionCallbacks {

	/**
	 * rssi and record are the signal strength and the raw advertisement of the found device.
	 */
	void uiDeviceFound(BluetoothDevice device, int rssi, byte[] record);

	void uiDeviceConnected(BluetoothGatt gatt, BluetoothDevice device);

	void uiDeviceDisconnected(BluetoothGatt gatt, BluetoothDevice device);

	void uiAvailableServices(BluetoothGatt gatt, BluetoothDevice device, List<BluetoothGattService> services);

	void uiCharacteristicForService(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service, List<BluetoothGattCharacteristic> chars);

	/**
	 * strValue and intValue come from BleWrapper's decoder, rawValue is the characteristic's
	 * unmodified bytes, and timestamp is formatted as HH:mm:ss.SSS.
	 */
	void uiNewValueForCharacteristic(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service, BluetoothGattCharacteristic ch, String strValue, int intValue, byte[] rawValue, String timestamp);

	/**
	 * Sent when notifications are turned on, before the device has confirmed it.
	 */
	void uiGotNotification(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service, BluetoothGattCharacteristic characteristic);
}
