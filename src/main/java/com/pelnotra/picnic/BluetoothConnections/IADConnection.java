/*
 * Manages a Bluetooth LE GATT link to one heart-rate sensor and turns what it sends into display
 * and storage records for the surrounding Connection framework. startConnection looks up the
 * adapter and the saved device address, then opens a GATT client. Once connected, the callback
 * asks for service discovery; on success, getGattServices fills selectedchars with the
 * characteristics whose UUIDs were saved in preferences for the saved service. resumeConnection
 * must come after that discovery, since it walks selectedchars to enable notifications, issue
 * reads or write the time. Every read result and notification goes through readData, which decodes
 * the bytes by characteristic UUID on the UI thread and passes them to the observer, the queue and
 * preferences.
 */
package com.pelnotra.picnic.BluetoothConnections;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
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
import android.os.Build;
import android.util.Log;

import com.pelnotra.picnic.extractUUID.BleDefinedUUIDs;
import com.pelnotra.picnic.extractUUID.BleNamesResolver;
import com.pelnotra.picnic.ui.UserPrefs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

@SuppressLint("SimpleDateFormat")
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class IADConnection extends Connection {
	protected BluetoothAdapter mBluetoothAdapter;
	private static final String TAG = "com.inneractive";
	public static final String EMPTY_DATA = " , , , ";
	/**
	 * Address given to the constructor and returned by getDeviceAddress; connecting uses
	 * mBluetoothDeviceAddress, which comes from preferences.
	 */
	private String mDeviceAddress;

	private BluetoothManager mBluetoothManager;
	private BluetoothGatt mBluetoothGatt;
	private BluetoothGattCharacteristic currentTimeCharacteristic;
	private BluetoothGattCharacteristic mainCharacteristic;

	/**
	 * Set from preferences by initialize, and by connect after it creates a new GATT client;
	 * connect compares against it to decide whether to reuse mBluetoothGatt.
	 */
	private String mBluetoothDeviceAddress;

	/**
	 * Characteristics both chosen in preferences and found on the device; getGattServices replaces
	 * the list on each successful discovery, and resumeConnection walks it.
	 */
	List<BluetoothGattCharacteristic> selectedchars = new ArrayList<BluetoothGattCharacteristic>();
	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS",
			Locale.getDefault());

	/**
	 * Counts notifications since the last resume or stopCounter; read results don't add to it.
	 */
	private int count = 0;

	// Various callback methods defined by the BLE API.
	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
											int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				// Discovery is requested on every connect, so selectedchars is rebuilt after each
				// reconnection, and Connected is reported only once discovery succeeds.
				mBluetoothGatt.discoverServices();

			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {

				setConnected(false);				
				updateView("Disconnected");
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {

			if (status == BluetoothGatt.GATT_SUCCESS) {
				// getGattServices runs before the Connected status, so selectedchars is filled by
				// the time observers react to it.
				getGattServices();
				setConnected(true);
				updateView("Connected");

			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			readData(characteristic);
		}

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                BluetoothGattCharacteristic characteristic) {
        	count++;
            readData(characteristic);

        }

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
	
			// Reported whatever the status, so a failed write also shows as WRITE_DATA.
			updateView(Workspace.WRITE_DATA);
		}

	};

	public void updateData(String[] data) {
		isConnected();
	}

	/**
	 * Base for the decoding task: holds the characteristic and a copy of its value taken at
	 * construction, before the task waits in the UI queue.
	 */
	private abstract class ReadCharacteristicRunnable implements Runnable {
		protected BluetoothGattCharacteristic characteristic;
		protected byte[] data;

		public ReadCharacteristicRunnable(
				BluetoothGattCharacteristic characteristic) {
			this.characteristic = characteristic;
			this.data = characteristic.getValue().clone();
		}
	}

/**
 * The work is posted to the UI thread, so getContext() must be an Activity or the cast throws
 * ClassCastException. Heart rate measurements go to the observer as READ_DATA and to the database
 * call; every other characteristic goes to the observer as DATA_COLLECTING.
 */
public void readData(final BluetoothGattCharacteristic cIn) {
	ReadCharacteristicRunnable readRunnable = new ReadCharacteristicRunnable(cIn) {
		// Value is captured when the runnable is created, not when it runs
		byte[] rawValue = characteristic.getValue();
		String strrawvalue = Arrays.toString(rawValue);

		@Override
		public void run() {
			int intValue = 0;
			String strValue = null;

			int format = -1;

			// Heart Rate Measurement
			if (characteristic.getUuid().equals(
					BleDefinedUUIDs.Characteristic.HEART_RATE_MEASUREMENT)) {
				// Bit 0 of the flags byte picks the width. For example, [0x00, 0x48] gives 72 bpm,
				// while [0x01, 0x48, 0x01] gives 72 + 1 * 256 = 328 bpm.
				if ((rawValue[0] & (byte) 0x01) == (byte) 0x01) { // Heart
																	// Rate
																	// Format
																	// UINT16.
					format = BluetoothGattCharacteristic.FORMAT_UINT16;
				} else { // Heart Rate Format UINT8.
					format = BluetoothGattCharacteristic.FORMAT_UINT8;
				}

				// Read from the value this notification brought, which starts at offset 1.
				intValue = rawValue[1] & 0xff;
				if (format == BluetoothGattCharacteristic.FORMAT_UINT16) intValue += (rawValue[2] & 0xff) << 8;

				strValue = intValue + " bpm";

			} else if (characteristic.getUuid().equals(
					BleDefinedUUIDs.Characteristic.MODEL_NUMBER_STRING)) {
				// Text characteristics are read whole as a string from offset 0.
				strValue = characteristic.getStringValue(0);

			} else if (characteristic.getUuid().equals(
					BleDefinedUUIDs.Characteristic.FIRMWARE_REVISION_STRING)) {
				strValue = characteristic.getStringValue(0);

			}
			else if (characteristic.getUuid().equals(
					BleDefinedUUIDs.Characteristic.APPEARANCE)) {
				// Byte 0 is the low byte and byte 1 the high byte, both unsigned. For example,
				// [0x41, 0x03] gives 3 * 256 + 65 = 833.
				intValue = ((rawValue[1] & 0xff) << 8);
				intValue = intValue + (rawValue[0] & 0xff);

				strValue = BleNamesResolver.resolveAppearance(intValue);

			} else if (characteristic.getUuid().equals(
					BleDefinedUUIDs.Characteristic.BODY_SENSOR_LOCATION)) {

				intValue = rawValue[0];
				strValue = BleNamesResolver
						.resolveHeartRateSensorLocation(intValue);

			} else if (characteristic.getUuid().equals(
					BleDefinedUUIDs.Characteristic.BATTERY_LEVEL)) {

				intValue = rawValue[0];
				strValue = intValue + "% battery level";

			}

			else { // When in doubt, display the raw bytes as characters
				if (rawValue.length > 0) {
					int i = rawValue[0];
					intValue = intValue + i;
				}
				if (rawValue.length > 1) { // check to see if there are a
											// subsequent value
					int i = rawValue[1] << 8; // need to drop these bits in
												// left 8 bits
					intValue = intValue + i;
				}
				if (rawValue.length > 2) { // check to see if there are a
											// subsequent value
					int i = rawValue[2] << 8; // need to drop these bits in
												// left 8 bits
					intValue = intValue + i;
				}
				if (rawValue.length > 3) { // check to see if there are a
											// subsequent value
					int i = rawValue[3] << 8; // need to drop these bits in
												// left 8 bits
					intValue = intValue + i;
				}
				
				// Each byte becomes the character with its unsigned value, so [72, 105] shows as
				// "Hi"; an empty value leaves strValue null.
				if (rawValue.length > 0) {
					final StringBuilder stringBuilder = new StringBuilder(
							rawValue.length);
					for (byte byteChar : rawValue) {
						stringBuilder.append(String.format("%c", byteChar & 0xff));

					}
					strValue = stringBuilder.toString();
				}

			}
		 // One timestamp per record, shared by the queue entry and the observer call.
		 Date now = new Date();
		 	
		 	// Refreshes WriteToDB from enableDB before each record is queued.
		 	WriteToDB=enableDB;
		 	
			if (!characteristic.getUuid().equals(
					BleDefinedUUIDs.Characteristic.HEART_RATE_MEASUREMENT)) {

				// The queued label is the device name plus the characteristic's resolved name; the
				// display text fills the second and last positions, with the byte list in the
				// fourth.
				addToQueue(DeviceName()
						+ " - "
						+ BleNamesResolver.resolveCharacteristicName(cIn.getUuid()
								.toString()), strValue,now, Arrays.toString(rawValue),strValue);

				// Sends an observer call from the Connection (which is the
				// observer of Connection Manager) to the Connection Managers
				// Observer (the Service Class in this case)
				observer.updateRead(IADConnection.this, Workspace.DATA_COLLECTING , strValue,
						rawValue,now);
				putPrefs(Arrays.toString(rawValue), true);
				
			} else if (characteristic.getUuid().equals(
					BleDefinedUUIDs.Characteristic.HEART_RATE_MEASUREMENT)) {
				// The observer, the database call and the queue entry all get the same timestamp.
				Date timestamp = new Date();
				observer.updateObserver(IADConnection.this, Workspace.READ_DATA, timestamp, strValue,
						rawValue);

				observer.dbdata(IADConnection.this, Workspace.READ_DATA, timestamp, strValue,
						rawValue);
					WriteToDB=enableDB;
					// Here the byte list text fills the second and last positions and the bpm text
					// the fourth, the reverse of the other branch.
					addToQueue(DeviceName()
						+ " - "
						+ BleNamesResolver.resolveCharacteristicName(cIn.getUuid()
								.toString()), strrawvalue, timestamp, strValue,strrawvalue);

				// The datatype is the width that the flags byte gave above.
				setDatatype(format);
				putPrefs(Arrays.toString(rawValue), false);
				
			}
		}
	};

	((Activity) getContext()).runOnUiThread(readRunnable);

}

	/**
	 * Tests the property bits against each format constant in a fixed order; the first nonzero
	 * overlap wins, and 0 is returned when none overlap.
	 */
	public int getValueFormat(BluetoothGattCharacteristic ch) {
		int format = 0;
		final int properties = ch.getProperties();

		if ((properties & BluetoothGattCharacteristic.FORMAT_FLOAT) != 0) {
			format = BluetoothGattCharacteristic.FORMAT_FLOAT;
		} else if ((properties & BluetoothGattCharacteristic.FORMAT_SFLOAT) != 0) {
			format = BluetoothGattCharacteristic.FORMAT_SFLOAT;
		} else if ((properties & BluetoothGattCharacteristic.FORMAT_SINT16) != 0) {
			format = BluetoothGattCharacteristic.FORMAT_SINT16;
		} else if ((properties & BluetoothGattCharacteristic.FORMAT_SINT32) != 0) {
			format = BluetoothGattCharacteristic.FORMAT_SINT32;
		} else if ((properties & BluetoothGattCharacteristic.FORMAT_SINT8) != 0) {
			format = BluetoothGattCharacteristic.FORMAT_SINT8;
		} else if ((properties & BluetoothGattCharacteristic.FORMAT_UINT16) != 0) {
			format = BluetoothGattCharacteristic.FORMAT_UINT16;
		} else if ((properties & BluetoothGattCharacteristic.FORMAT_UINT32) != 0) {
			format = BluetoothGattCharacteristic.FORMAT_UINT32;
		} else if ((properties & BluetoothGattCharacteristic.FORMAT_UINT8) != 0) {
			format = BluetoothGattCharacteristic.FORMAT_UINT8;
		}

		return format;
	}

	/*
	 * Combines two little-endian bytes into an integer, treating the high bit
	 * of the second byte as the sign.
	 */
	public static int getSignedInteger(byte Byte0, byte Byte1) {
		// Positive example: 0x34, 0x12 gives 0x1234 = 4660. With the sign bit set, both bytes are
		// inverted and the result negated, so 0xFE, 0xFF gives (0x01 | 0x00) * -1 = -1.
		boolean isNegative = ((Byte1 & 0x80) != 0);

		if (isNegative) {
			return (((~Byte0) & 0xff) | (((~Byte1) & 0xff) << 8)) * -1;
		} else
			return (Byte0 & 0xff) | ((Byte1 & 0xff) << 8);
	}

	
	/**
	 * The superclass always receives the fixed name "POLAR-H7"; only the address argument is kept.
	 */
	public IADConnection(Context context, String mDeviceName, String mDeviceAddress) {
		super(context, "POLAR-H7");

		this.mDeviceAddress = mDeviceAddress;

}
	
	@Override
	public void startConnection() {
		
		// initialize also loads mBluetoothDeviceAddress from preferences, so with no saved address
		// no connection is attempted.
		initialize();
		getcharUUIDfromSP();
		
		if (mBluetoothDeviceAddress != null) {
			// Because connect receives the saved address itself, a later start reuses the existing
			// mBluetoothGatt through connect() rather than creating a new client.
			connect(mBluetoothDeviceAddress);

		}
	}

	@Override
	public void readData() {

	}

	@Override
	public void destroyConnection() {

		disconnect();
	}

	@Override
	public void resumeConnection() {
		// Empties the queues and resets the notification count before notifications are
		// re-enabled; with no discovery yet, selectedchars is empty and the loop does nothing.
		clearQueues();
		if (selectedchars != null) {
			count=0;
			setCharacteristicNotification(selectedchars, true);
		}
	}

	@Override
	public void pauseConnection() {

	}

	/**
	 * Initializes a reference to the local Bluetooth adapter.
	 * 
	 * @return Return true if the initialization is successful.
	 */
	public boolean initialize() {
		// For API level 18 and above, get a reference to BluetoothAdapter
		// through
		// BluetoothManager.
		if (mBluetoothManager == null) {
			// The manager is fetched once and kept for later calls.
			mBluetoothManager = (BluetoothManager) getContext()
					.getSystemService(Context.BLUETOOTH_SERVICE);
			if (mBluetoothManager == null) {

				return false;
			}
		}
		// Read on every call, even when the manager already exists, so a changed saved address is
		// picked up at the next start.
		mBluetoothDeviceAddress = UserPrefs
				.getString(ConnectionPrefString.PREF_IAD_DEV_ADDR);
		
		mBluetoothAdapter = mBluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {

			return false;
		}

		return true;
	}

	/**
	 * Returns true when a connection attempt was started; the outcome arrives later through
	 * mGattCallback.
	 */
	private boolean connect(final String address) {
		boolean connect = true;
		// Previously connected device. Try to reconnect.
		if (mBluetoothDeviceAddress != null && address.equals(mBluetoothDeviceAddress)
				&& mBluetoothGatt != null) {
			if (!mBluetoothGatt.connect()) {
				connect = false;
			}

			return connect;
		}
		final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		if (device == null) {

			connect = false;
		} else {

			// autoConnect is false, so a direct connection attempt is made.
			mBluetoothGatt = device.connectGatt(getContext(), false, mGattCallback);
			mBluetoothDeviceAddress = address;
		}

		return connect;
	}

	/**
	 * Disconnects an existing connection or cancel a pending connection. The
	 * disconnection result is reported asynchronously through the
	 * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
	 * callback.
	 */
	private void disconnect() {
		// Does nothing before initialize and connect; the GATT client is not closed here, so
		// connect can reuse it.
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {

			return;
		}
		mBluetoothGatt.disconnect();
	}

	/**
	 * Request a write on a given {@code BluetoothGattCharacteristic}. The write
	 * result is reported asynchronously through the
	 * {@code BluetoothGattCallback#onCharacteristicWrite(android.bluetooth.BluetoothGatt, android.bluetooth.BluetoothGattCharacteristic, int)}
	 * callback.
	 * 
	 * @param characteristic
	 *            The characteristic to write to.
	 */
	public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
		boolean wChar = false;
		// Returns false without a request when the adapter or GATT client is missing; otherwise
		// returns whatever the GATT call reports.
		if (mBluetoothAdapter != null && mBluetoothGatt != null) {
			wChar = mBluetoothGatt.writeCharacteristic(characteristic);
		}
		return wChar;
	}

	/**
	 * Request a read on a given {@code BluetoothGattCharacteristic}. The read
	 * result is reported asynchronously through the
	 * {@code BluetoothGattCallback#onCharacteristicRead(android.bluetooth.BluetoothGatt, android.bluetooth.BluetoothGattCharacteristic, int)}
	 * callback.
	 * 
	 * @param characteristic
	 *            The characteristic to read from.
	 */
	public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
		if (mBluetoothAdapter == null || mBluetoothGatt == null || characteristic == null) {

			return;
		}
		mBluetoothGatt.readCharacteristic(characteristic);
	}

	public void setCharacteristicNotification(
			List<BluetoothGattCharacteristic> characteristics, boolean enabled) {

		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}
		// Each characteristic gets one GATT request chosen by UUID, then a wait, then its
		// configuration descriptor write.
		for (int i = 0; i < characteristics.size(); i++) {
			BluetoothGattCharacteristic mchar = characteristics.get(i);
			if (mchar.getUuid().toString().equals(BleDefinedUUIDs.Characteristic.HEART_RATE_MEASUREMENT.toString())) {
				mBluetoothGatt.setCharacteristicNotification(mchar, enabled);
			} else if (mchar.getUuid().toString().equals(BleDefinedUUIDs.Characteristicextra.POLAR_UUID.toString())) {
				Date time = new Date();
				// The cast keeps only the low 32 bits of the millisecond clock, which
				// FORMAT_UINT32 writes at offset 0 as four little-endian bytes.
				int epochTimeInt = (int) time.getTime();
				mchar.setValue(epochTimeInt, BluetoothGattCharacteristic.FORMAT_UINT32, 0);
				mBluetoothGatt.writeCharacteristic(mchar);
            } else {
				// Any other characteristic gets a read, and its result returns through
				// onCharacteristicRead into readData.
				mBluetoothGatt.readCharacteristic(mchar);
			}
			try {
				// Waits 100 ms on the calling thread between the request above and the descriptor
				// write below.
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Client Characteristic Configuration descriptor
			BluetoothGattDescriptor descriptor = mchar.getDescriptor(UUID
					.fromString(ConnectionPrefString.CLIENT_CHARACTERISTIC_CONFIG));
			// The descriptor is written whichever branch ran above; enabled chooses notifications
			// on or off.
			if (descriptor != null) {
				descriptor
						.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
								: BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
				mBluetoothGatt.writeDescriptor(descriptor);
			}
		}
	}

	private void getGattServices() {
		// Replaced before the null check, so a discovery with no services leaves an empty list.
		selectedchars = new ArrayList<BluetoothGattCharacteristic>(100);
		
		ArrayList<String> charsfromsp = getcharUUIDfromSP();
		// UUID.fromString throws IllegalArgumentException for a malformed saved string.
		UUID Selectedservice = UUID.fromString(getServiceUUIDfromSp());
		List<BluetoothGattService> gattServices = mBluetoothGatt.getServices();

		if (gattServices == null)
			return;
		for (BluetoothGattService gattService : gattServices) {
			UUID service = gattService.getUuid();
			
			boolean areTheyEqual = Selectedservice.equals(service);

			if (areTheyEqual) {
				// For each saved UUID in turn, every characteristic of the service is scanned, so
				// selectedchars follows the saved order and a UUID saved twice is added twice;
				// mainCharacteristic ends as the last characteristic scanned.
				for (int i = 0; i < charsfromsp.size(); i++) {
				
					UUID gatChars= UUID.fromString(charsfromsp.get(i));
					
					List<BluetoothGattCharacteristic> gattCharacteristics = gattService
							.getCharacteristics();
				
					for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
						
						mainCharacteristic = gattCharacteristic;
					
						UUID cha = gattCharacteristic.getUuid();
						
						areTheyEqual = gatChars.equals(cha);

						if (areTheyEqual) {
							selectedchars.add(mainCharacteristic);
						}
					}
				}
			}
		}

		//Sleep to give some time for the connection to read or write
		try {
			// Sleeps on the GATT callback thread, delaying setConnected and the Connected status
			// by a second.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only sets the value on the local characteristic object; nothing is sent until a write is
	 * requested, and exceptions are ignored.
	 */
	public void setEpochTime() {
		if (currentTimeCharacteristic != null) {
			try {
				Date time = new Date();
				int epochTimeInt = (int) time.getTime();
				currentTimeCharacteristic.setValue(epochTimeInt,
						BluetoothGattCharacteristic.FORMAT_UINT32, 0);
			} catch (Exception e) {
				
			}
		}
	}

	public void readTimeCharacteristic() {
		// readCharacteristic returns early when no time characteristic is set.
		readCharacteristic(currentTimeCharacteristic);
	}

	public String getTimeCharacteristicUUID() {
		// Returns an empty string when no time characteristic is set.
		return currentTimeCharacteristic != null ? currentTimeCharacteristic.getUuid()
				.toString() : "";
	}

	/**
	 * @return the mDeviceAddress
	 */
	public String getDeviceAddress() {
		return mDeviceAddress;
	}

	/**
	 * Sends the status to the observer on the UI thread with no timestamp, empty text and no
	 * bytes, so getContext() must be an Activity.
	 */
	private void updateView(final String statusString) {
		((Activity) getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {

				observer.updateObserver(IADConnection.this, statusString, null, "", null);
			}
		});
	}
	public void stopCounter() {
		setCount(0);
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
