/*
 * Test support for the app's Bluetooth screens. heartRateService and connect build a simulated
 * device on Robolectric's Bluetooth shadows, send plays its answers, and configured stores a
 * user's setup in preferences and the database. connect, send and until run idle, which runs the
 * main looper's pending work so the app reacts before the next assertion. The reflection helpers
 * reach the private and static fields the tests must read or reset.
 */
package com.pelnotra;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.ContentValues;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.ixrivik.extractUUID.BleDefinedUUIDs;
import com.pelnotra.smartbluetooth.IADSettingsActivity;
import com.pelnotra.smartbluetooth.MainDeviceListactivity;
import com.pelnotra.smartbluetooth.MySQLiteHelper;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.UUID;

/**
 * Test helpers: devices played by Robolectric's Bluetooth shadows, and the static state that
 * Robolectric keeps from one test to the next.
 */
public final class Played {

	public static final String ADDRESS = "00:11:22:33:44:55";
	public static final String HEART_RATE = "0000180d-0000-1000-8000-00805f9b34fb";

	/** The Heart Rate service: measurement (notify), sensor location (read) and current time (read, write). */
	public static BluetoothGattService heartRateService() {
		// Characteristics are added in a fixed order, and tests click them by position 0 to 2.
		BluetoothGattService service = new BluetoothGattService(UUID.fromString(HEART_RATE), BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic measurement = new BluetoothGattCharacteristic(BleDefinedUUIDs.Characteristic.HEART_RATE_MEASUREMENT,
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
		measurement.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(measurement);
		service.addCharacteristic(new BluetoothGattCharacteristic(BleDefinedUUIDs.Characteristic.BODY_SENSOR_LOCATION,
				BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ));
		service.addCharacteristic(new BluetoothGattCharacteristic(BleDefinedUUIDs.Characteristic.CURRENT_TIME,
				BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
		return service;
	}

	/** A user who has picked the heart-rate device and its measurement characteristic. */
	public static void configured(String... characteristics) {
		// Whatever characteristics are passed become the stored selection; passing none gives an
		// empty set, not a missing key.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("First", false).putBoolean(MainDeviceListactivity.BT_DEVICE_IS_ENABLED, true)
				.putString(MainDeviceListactivity.BT_DEVICE_NAME, "HRM").putString(IADSettingsActivity.PREF_IAD_DEV_ADDR, ADDRESS)
				.putString(MainDeviceListactivity.SELECTED_SERVICE_STRING, HEART_RATE)
				.putStringSet(MainDeviceListactivity.SELECTED_CHARS_STRING, new java.util.HashSet<String>(java.util.Arrays.asList(characteristics)))
				.commit();
		ContentValues device = new ContentValues();
		device.put("name", "HRM");
		device.put("address", ADDRESS);
		// The device is also inserted as a DEVICE row under the same name and address.
		new MySQLiteHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().insert("DEVICE", null, device);
	}

	/** The last GATT the app opened to ADDRESS, now connected to the heart-rate service, with extra characteristics in it. */
	public static BluetoothGatt connect(BluetoothGattCharacteristic... extra) {
		List<BluetoothGatt> gatts = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)).getBluetoothGatts();
		// The last GATT is the one from the app's most recent connectGatt. Calling this before the
		// app opens any throws IndexOutOfBoundsException.
		BluetoothGatt gatt = gatts.get(gatts.size() - 1);
		BluetoothGattService service = heartRateService();
		// Extra characteristics follow the three standard ones, so the first extra is at index 3.
		for (BluetoothGattCharacteristic ch : extra) service.addCharacteristic(ch);
		// The service is made discoverable before the connection is reported, so discovery after
		// connecting finds it.
		shadowOf(gatt).addDiscoverableService(service);
		shadowOf(gatt).notifyConnection(ADDRESS);
		idle();
		return gatt;
	}

	/** The device sends value for the characteristic, as a notification or as a read's answer. */
	public static void send(BluetoothGatt gatt, UUID characteristic, byte[] value, boolean notification) {
		// Only the first service is searched, so the characteristic must belong to it.
		BluetoothGattCharacteristic ch = gatt.getServices().get(0).getCharacteristic(characteristic);
		ch.setValue(value);
		if (notification) {
			// A notification calls the app's GATT callback directly, while a read's answer goes
			// through the shadow.
			shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, ch);
		} else {
			shadowOf(gatt).readIncomingCharacteristic(ch);
		}
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Robolectric gives each test a new application but keeps static fields: drop the singletons. */
	public static void freshSingletons() {
		for (Class<?> c : new Class<?>[] { com.pelnotra.connection.Workspace.class, com.pelnotra.picnic.BluetoothConnections.Workspace.class,
				com.pelnotra.connection.DatabasesSyncManager.class, com.pelnotra.picnic.BluetoothConnections.DatabasesSyncManager.class,
				com.pelnotra.picnic.db.DatabaseManager.class, com.pelnotra.picnic.db.model.CrudListModel.class,
				com.pelnotra.picnic.db.model.CategoryCrudModel.class, com.pelnotra.picnic.db.ui.ISCrudOperations.class,
				com.st.EILibraryProject.FileEIManager.class, com.pelnotra.picnic.sharing.FileEIManager.class }) {
			// Each listed class must declare a static field named exactly singleton, or setStatic
			// throws AssertionError.
			setStatic(c, "singleton", null);
		}
		setStatic(com.st.EILibraryProject.FileEIManager.class, "dropboxApi", null);
		// This field is named Singleton, with a capital S.
		setStatic(com.pelnotra.log.InfinitLog.MessageQueue.class, "Singleton", null);
		setStatic(com.pelnotra.smartbluetooth.CRUDActivity.class, "dbHelper", null);
	}

	/** Builds the service and has Android's binding hand it to whoever binds it. */
	public static <T extends android.app.Service> T bound(Class<T> service) {
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
		T instance = org.robolectric.Robolectric.buildService(service).create().get();
		// Binding to that component now returns this instance's binder, with no real service
		// lookup.
		shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, service), instance.onBind(new android.content.Intent()));
		return instance;
	}

	/** A private field of the app's, where a test must reach what the app keeps to itself. */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object owner, String name) {
		// Walks from the runtime class up to Object, so the lowest declaration wins when a name
		// repeats in the hierarchy.
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				return (T) field.get(owner);
			} catch (NoSuchFieldException e) {
				// declared further up
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("no field " + name);
	}

	/** Runs the main looper until the condition holds, for work that comes from other threads. */
	public static void until(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		// Allows at most 500 rounds with 10 ms sleeps, about five seconds plus the work, before
		// failing. The looper runs before each check so posted results are seen.
		for (int i = 0; i < 500; i++) {
			idle();
			if (condition.call()) return;
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}

	public static void setStatic(Class<?> c, String name, Object value) {
		try {
			// Looks only on c itself, not its superclasses, and the null owner works because the
			// field is static.
			Field field = c.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
