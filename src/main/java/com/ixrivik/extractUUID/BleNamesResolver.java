/*
 * Turns UUIDs and numeric codes into display names by looking them up in fixed tables filled once
 * when the class loads. Service and characteristic names are keyed by the full lowercase UUID
 * string, which put builds from a four-digit short id. Format, appearance and sensor-location
 * names are keyed by int in SparseArrays. Every public method returns a fixed fallback string
 * instead of null when the key is absent.
 */
package com.ixrivik.extractUUID;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.SparseArray;

import java.util.HashMap;
import java.util.Locale;

/**
 * Names of the standard Bluetooth SIG services, characteristics and values, for display. Unknown
 * ones get a plain fallback.
 */
public class BleNamesResolver {

	/**
	 * The part of the standard Bluetooth base UUID that follows the short id; put prepends "0000"
	 * and the id, so "180d" becomes "0000180d-0000-1000-8000-00805f9b34fb".
	 */
	private static final String BASE = "-0000-1000-8000-00805f9b34fb";
	/**
	 * Keys must be lowercase full UUID strings, because resolve lowercases its input before the
	 * lookup.
	 */
	private static final HashMap<String, String> mServices = new HashMap<String, String>();
	private static final HashMap<String, String> mCharacteristics = new HashMap<String, String>();
	/**
	 * Keyed by BluetoothGattCharacteristic's FORMAT_ constants, so a caller passes the same
	 * constant it would give getIntValue.
	 */
	private static final SparseArray<String> mValueFormats = new SparseArray<String>();
	/**
	 * Keyed by the 16-bit appearance value that BleWrapper reads from the Appearance
	 * characteristic.
	 */
	private static final SparseArray<String> mAppearance = new SparseArray<String>();
	/**
	 * Keyed by the single unsigned byte read from Body Sensor Location.
	 */
	private static final SparseArray<String> mHeartRateSensorLocation = new SparseArray<String>();

	public static String resolveServiceName(final String uuid) {
		// A null uuid, or one not in the table, yields the fallback rather than an exception.
		return resolve(mServices, uuid, "Unknown Service");
	}

	public static String resolveCharacteristicName(final String uuid) {
		return resolve(mCharacteristics, uuid, "Unknown Characteristic");
	}

	public static String resolveValueTypeDescription(final int format) {
		// SparseArray.get with a default returns that default when the key was never put, so
		// unlisted formats never come back as null.
		return mValueFormats.get(format, "Unknown Format");
	}

	public static String resolveAppearance(int key) {
		// Only exact values match; another sub-type of a listed category, such as 834, gets the
		// fallback.
		return mAppearance.get(key, "Unknown Appearance");
	}

	public static String resolveHeartRateSensorLocation(int key) {
		// Any code outside 0 to 6, for example 7 or 255, resolves to "Reserved".
		return mHeartRateSensorLocation.get(key, "Reserved");
	}

	private static String resolve(HashMap<String, String> names, String uuid, String fallback) {
		// Lowercasing with a fixed locale means an uppercase input such as "0000180D-..." still
		// matches, whatever the device's language.
		String name = uuid == null ? null : names.get(uuid.toLowerCase(Locale.US));
		return name == null ? fallback : name;
	}

	private static void put(HashMap<String, String> names, String shortUuid, String name) {
		// shortUuid must be four lowercase hex digits, or the key can never match a lowercased
		// lookup; putting the same id twice keeps the last name.
		names.put("0000" + shortUuid + BASE, name);
	}

	static {
		// Runs once before any resolve call can reach these tables, and nothing changes them
		// afterward, so every lookup reads the same fixed data.
		put(mServices, "1800", "Generic Access");
		put(mServices, "1801", "Generic Attribute");
		put(mServices, "1802", "Immediate Alert");
		put(mServices, "1803", "Link Loss");
		put(mServices, "1804", "Tx Power");
		put(mServices, "1805", "Current Time Service");
		put(mServices, "1809", "Health Thermometer");
		put(mServices, "180a", "Device Information");
		put(mServices, "180d", "Heart Rate");
		put(mServices, "180f", "Battery Service");
		put(mServices, "1810", "Blood Pressure");
		put(mServices, "1814", "Running Speed and Cadence");
		put(mServices, "1816", "Cycling Speed and Cadence");

		put(mCharacteristics, "2a00", "Device Name");
		put(mCharacteristics, "2a01", "Appearance");
		put(mCharacteristics, "2a04", "Peripheral Preferred Connection Parameters");
		put(mCharacteristics, "2a05", "Service Changed");
		put(mCharacteristics, "2a06", "Alert Level");
		put(mCharacteristics, "2a07", "Tx Power Level");
		put(mCharacteristics, "2a19", "Battery Level");
		put(mCharacteristics, "2a1c", "Temperature Measurement");
		put(mCharacteristics, "2a23", "System ID");
		put(mCharacteristics, "2a24", "Model Number String");
		put(mCharacteristics, "2a25", "Serial Number String");
		put(mCharacteristics, "2a26", "Firmware Revision String");
		put(mCharacteristics, "2a27", "Hardware Revision String");
		put(mCharacteristics, "2a28", "Software Revision String");
		put(mCharacteristics, "2a29", "Manufacturer Name String");
		put(mCharacteristics, "2a2b", "Current Time");
		put(mCharacteristics, "2a37", "Heart Rate Measurement");
		put(mCharacteristics, "2a38", "Body Sensor Location");
		put(mCharacteristics, "2a39", "Heart Rate Control Point");

		mValueFormats.put(BluetoothGattCharacteristic.FORMAT_FLOAT, "32-bit float");
		mValueFormats.put(BluetoothGattCharacteristic.FORMAT_SFLOAT, "16-bit float");
		mValueFormats.put(BluetoothGattCharacteristic.FORMAT_SINT8, "8-bit signed int");
		mValueFormats.put(BluetoothGattCharacteristic.FORMAT_SINT16, "16-bit signed int");
		mValueFormats.put(BluetoothGattCharacteristic.FORMAT_SINT32, "32-bit signed int");
		mValueFormats.put(BluetoothGattCharacteristic.FORMAT_UINT8, "8-bit unsigned int");
		mValueFormats.put(BluetoothGattCharacteristic.FORMAT_UINT16, "16-bit unsigned int");
		mValueFormats.put(BluetoothGattCharacteristic.FORMAT_UINT32, "32-bit unsigned int");

		// An appearance value holds a category in its upper bits and a sub-type in its low six
		// bits, so 833 is category 832 with sub-type 1 and 193 is 192 with sub-type 1.
		mAppearance.put(0, "Unknown");
		mAppearance.put(64, "Generic Phone");
		mAppearance.put(128, "Generic Computer");
		mAppearance.put(192, "Generic Watch");
		mAppearance.put(193, "Sports Watch");
		mAppearance.put(832, "Generic Heart Rate Sensor");
		mAppearance.put(833, "Heart Rate Belt");

		mHeartRateSensorLocation.put(0, "Other");
		mHeartRateSensorLocation.put(1, "Chest");
		mHeartRateSensorLocation.put(2, "Wrist");
		mHeartRateSensorLocation.put(3, "Finger");
		mHeartRateSensorLocation.put(4, "Hand");
		mHeartRateSensorLocation.put(5, "Ear Lobe");
		mHeartRateSensorLocation.put(6, "Foot");
	}
}
