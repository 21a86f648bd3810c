/*
 * Covers the smartbluetooth app's connection tester, the main screen's start and bind of
 * BTService, and the accelerometer recording path. Each test resets singletons, keeps the
 * application and enables the shadow Bluetooth adapter. Preferences are written to the default
 * SharedPreferences before an activity is built, because the screens read them when created.
 */
package com.pelnotra.smartbluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.ixrivik.extractUUID.BleDefinedUUIDs;
import com.pelnotra.Played;
import com.pelnotra.connection.BTService;
import com.pelnotra.connection.Workspace;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@RunWith(RobolectricTestRunner.class)
public class AppServicesTest {

	private Application app;

	@Before
	public void fresh() {
		Played.freshSingletons();
		app = RuntimeEnvironment.getApplication();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
	}

	@Test
	public void theTesterConnectsWritesTheTimeAndReadsItBack() {
		// The device address and the selected service must already be stored when ConnectionTester
		// is built, so they are committed first.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(IADSettingsActivity.PREF_IAD_DEV_ADDR, Played.ADDRESS)
				.putString(MainDeviceListactivity.SELECTED_SERVICE_STRING, Played.HEART_RATE).commit();
		ConnectionTester tester = Robolectric.buildActivity(ConnectionTester.class).setup().get();
		tester.findViewById(R.id.connectbtn).performClick();
		BluetoothGatt gatt = Played.connect();
		assertEquals("Connected", ((TextView) tester.findViewById(R.id.statustextview)).getText().toString());
		assertEquals(Played.ADDRESS, ((TextView) tester.findViewById(R.id.deviceaddress)).getText().toString());
		assertEquals(BleDefinedUUIDs.Characteristic.CURRENT_TIME.toString(), ((TextView) tester.findViewById(R.id.charView)).getText().toString());

		// Seconds are captured before the write, and the written value must fall between that time
		// and 5 seconds later.
		long before = System.currentTimeMillis() / 1000;
		tester.findViewById(R.id.writetimebtn).performClick();
		Played.idle();
		assertEquals(Workspace.WRITE_DATA, ((TextView) tester.findViewById(R.id.statustextview)).getText().toString());
		// Reads the first four bytes as a little-endian int and masks with 0xffffffffL to get the
		// unsigned 32-bit value. Without the mask, a value with the top bit set would come out
		// negative.
		long written = ByteBuffer.wrap(shadowOf(gatt).getLatestWrittenBytes()).order(ByteOrder.LITTLE_ENDIAN).getInt() & 0xffffffffL;
		assertTrue(written >= before && written <= before + 5);

		tester.findViewById(R.id.readtimebtn).performClick();
		Played.idle();
		byte[] read = shadowOf(gatt).getLatestReadBytes();
		assertEquals(written, ByteBuffer.wrap(read).order(ByteOrder.LITTLE_ENDIAN).getInt() & 0xffffffffL);
		StringBuilder shown = new StringBuilder();
		// Maps each byte to a char in the range 0–255, because the time view is expected to show
		// the raw bytes that way.
		for (byte b : read) shown.append((char) (b & 0xff));
		assertEquals(shown.toString(), ((TextView) tester.findViewById(R.id.timevaluetxtview)).getText().toString());
		tester.findViewById(R.id.disconnectbtn).performClick();
		assertEquals(false, shadowOf(gatt).isConnected());
	}

	@Test
	public void theMainScreenStartsAndBindsTheService() {
		SerialPortMonitorActivity activity = Robolectric.buildActivity(SerialPortMonitorActivity.class).setup().get();
		Intent started = shadowOf(activity).getNextStartedService();
		assertEquals(BTService.class.getName(), started.getComponent().getClassName());
		// Builds the service by hand from the intent the activity started, since Robolectric only
		// records the start. Flags are 0 and startId is 1.
		BTService service = Robolectric.buildService(BTService.class, started).create().startCommand(0, 1).get();
		assertEquals("Starting the Demo Service", ShadowToast.getTextOfLatestToast());
		assertNotNull(service.onBind(started));
		// One bound connection on the application shows that the activity also bound to the
		// service.
		assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
	}

	@Test
	public void withSensorsOnAccelerometerRecordsAreStoredWithTheSession() throws Exception {
		SensorManager sensors = (SensorManager) app.getSystemService(android.content.Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		// Setting "First" to false makes this a returning user, and the sensor preference turns
		// accelerometer recording on.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("First", false).putBoolean(IADSettingsActivity.PREF_SENSOR_ENABLED, true).commit();
		SerialPortMonitorActivity activity = Robolectric.buildActivity(SerialPortMonitorActivity.class).setup().get();
		Workspace workspace = Workspace.getSingleton(activity, activity);
		workspace.ConnectDevice();
		Played.idle();
		workspace.startSession();
		com.pelnotra.connection.Connection.WriteToDB = true;
		java.util.Locale locale = java.util.Locale.getDefault();
		// The default locale is switched to Germany, which uses a decimal comma, and restored in
		// finally. The expected text uses dots, so the stored row has to be formatted
		// independently of the default locale.
		java.util.Locale.setDefault(java.util.Locale.GERMANY);
		try {
			shadowOf(sensors).sendSensorEventToListeners(org.robolectric.shadows.SensorEventBuilder.newBuilder().setSensor(accelerometer)
					.setTimestamp(System.nanoTime()).setValues(new float[] { 0f, 0f, 10f }).build());
		} finally {
			java.util.Locale.setDefault(locale);
		}
		assertEquals(1, workspace.getSessionData().size());
		// The stored data line holds three formatted numbers followed by two dash placeholders.
		assertEquals("0.000000,  0.000000, 8.000000,-,-", workspace.getSessionData().get(0).getData());
	}
}
