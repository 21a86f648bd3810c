/*
 * Checks BleNamesResolver's lookups against known values, and the fallback text each lookup
 * returns for an input it has no name for.
 */
package com.ixrivik.extractUUID;

import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothGattCharacteristic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BleNamesResolverTest {

	@Test
	public void standardNamesResolveInAnyCaseAndUnknownOnesFallBack() {
		// An upper-case UUID string still finds its name.
		assertEquals("Heart Rate", BleNamesResolver.resolveServiceName("0000180D-0000-1000-8000-00805F9B34FB"));
		assertEquals("Unknown Service", BleNamesResolver.resolveServiceName("6217ff4b-fb31-1140-ad5a-a45545d7ecf3"));
		// The empty string is not an error; it falls back like any unknown UUID.
		assertEquals("Unknown Characteristic", BleNamesResolver.resolveCharacteristicName(""));
		assertEquals("Heart Rate Belt", BleNamesResolver.resolveAppearance(833));
		assertEquals("Reserved", BleNamesResolver.resolveHeartRateSensorLocation(9));
		assertEquals("8-bit unsigned int", BleNamesResolver.resolveValueTypeDescription(BluetoothGattCharacteristic.FORMAT_UINT8));
		// 0 matches no format constant.
		assertEquals("Unknown Format", BleNamesResolver.resolveValueTypeDescription(0));
	}
}
