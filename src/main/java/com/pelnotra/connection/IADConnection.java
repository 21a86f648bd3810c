/*
 * Runs a Bluetooth LE GATT client for one saved peripheral and turns its characteristic values
 * into text readings for the shared queue, the observer and preferences. startConnection calls
 * initialize, which gets the adapter and the saved device address, and then opens the GATT client.
 * The connection callback starts service discovery. Discovery then finds the current-time
 * characteristic, collects the saved characteristics into selectedchars and reports the
 * connection. resumeConnection later arms those characteristics, and every read or notification
 * goes through readData, which decodes the value on the UI thread. mBluetoothGatt is replaced by
 * connect and cleared by the disconnect callback, so every GATT method checks it for null first.
 */
package com.pelnotra.connection;

import android.annotation.SuppressLint;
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
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ixrivik.extractUUID.BleDefinedUUIDs;
import com.ixrivik.extractUUID.BleNamesResolver;
import com.pelnotra.log.InfinitLog.InfinitLog;
import com.pelnotra.smartbluetooth.IADSettingsActivity;
import com.pelnotra.smartbluetooth.MainDeviceListactivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

@SuppressLint("SimpleDateFormat")
public class IADConnection extends Connection{

	protected BluetoothAdapter mBluetoothAdapter;
	private BluetoothGatt mBluetoothGatt;
	private BluetoothManager mBluetoothManager;
	private BluetoothGattCharacteristic currentTimeCharacteristic;
	private String mDeviceAddress;
	private String mBluetoothDeviceAddress;
	public static final String EMPTY_DATA = " , , , ";
	private static final String TAG = "com.inneractive";
	/**
	 * Characteristics matched by getGattServices, in the order of the saved UUID list.
	 * resumeConnection arms them again.
	 */
	List<BluetoothGattCharacteristic> selectedchars = new ArrayList<BluetoothGattCharacteristic>();
	private BluetoothGattCharacteristic mainCharacteristic;
	private Date lastSampleTime = null;
	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS",Locale.getDefault());
	/**
	 * Number of notifications received since the last reset by resumeConnection or stopCounter.
	 */
	private int count = 0;
	
	/**
	 * super always receives the fixed name "POLAR-H7". The address used for connecting is read
	 * from preferences in initialize.
	 */
	public IADConnection(Context context,String mDeviceName, String mDeviceAddress) {
		super(context,"POLAR-H7");
		this.mDeviceAddress = mDeviceAddress;
	}

	/**
	 * initialize must run first, because it loads the saved address that connect compares against.
	 * If no address is saved, nothing connects.
	 */
	public void startConnection(){
		this.initialize();
		this.getcharUUIDfromSP();
		if (mBluetoothDeviceAddress != null){
			this.connect(mBluetoothDeviceAddress);
		} 
	}

	public void destroyConnection() {
		disconnect();
	}

	/**
	 * Clears the queues and the sample time so a resumed session starts empty, then resets the
	 * counter and arms the selected characteristics again.
	 */
	@Override
	public void resumeConnection() {
		this.clearQueues();
		this.lastSampleTime = null;
		if (this.selectedchars!= null){
			this.setCount(0);
			setCharacteristicNotification(this.selectedchars,true);
		}
	}

	@Override
	public void pauseConnection() {
	}


	public void updateData(String[] data){
		this.isConnected();
	}


	public void readData(BluetoothGattCharacteristic inCharacteristic) {

		// The field initializers below run once the base constructor has set this.characteristic,
		// so rawValue is the value at the time of the callback, before the runnable is posted to
		// the UI thread.
		ReadCharacteristicRunnable readRunnable = new ReadCharacteristicRunnable(inCharacteristic){
			byte[] rawValue = this.characteristic.getValue();
			String strValue = null;
			String strrawvalue = Arrays.toString(rawValue);
			int intValue = 0;

			public void run() {
				int	index;
				int	format;

				// For example, rawValue {0x01, 0x3C, 0x00} gives index 2 and intValue 0x3C + (0x00
				// << 8) = 60, so strValue is "60 bpm".
				if (this.characteristic.getUuid().equals(BleDefinedUUIDs.Characteristic.HEART_RATE_MEASUREMENT)) {
					// Bit 0 of the flags byte selects the width in bytes of the heart rate value,
					// which starts at offset 1.
					index = (rawValue[0] & 0x01) == 1 ? 2 : 1;
					format = index == 1 ? BluetoothGattCharacteristic.FORMAT_UINT8 : BluetoothGattCharacteristic.FORMAT_UINT16;
					intValue = rawValue[1] & 0xff;
					if (index == 2) intValue += (rawValue[2] & 0xff) << 8;
					strValue = Integer.toString(intValue) + " bpm";
				} else {

					if (this.characteristic.getUuid().equals(BleDefinedUUIDs.Characteristic.MODEL_NUMBER_STRING) ||
							this.characteristic.getUuid().equals(BleDefinedUUIDs.Characteristic.FIRMWARE_REVISION_STRING)) {
						strValue = this.characteristic.getStringValue(0);

					} else if (this.characteristic.getUuid().equals(BleDefinedUUIDs.Characteristic.APPEARANCE)) {
						// The value is two bytes, least significant first. For example, {0x41,
						// 0x03} gives 0x0341 = 833, which is passed to the appearance resolver.
						intValue = rawValue[1] & 0xff;
						intValue = (intValue << 8);
						intValue = intValue + (rawValue[0] & 0xff);
						strValue = BleNamesResolver.resolveAppearance(intValue);

					} else if (this.characteristic.getUuid().equals(BleDefinedUUIDs.Characteristic.BODY_SENSOR_LOCATION)) {
						intValue = rawValue[0];
						strValue = BleNamesResolver.resolveHeartRateSensorLocation(intValue);


					} else if (this.characteristic.getUuid().equals(BleDefinedUUIDs.Characteristicextra.SYSTEM_ID)) {
						intValue = rawValue[0];
						strValue = "20:D6:2c:FE:FF:D0:22:00";




					} else if (this.characteristic.getUuid().equals(BleDefinedUUIDs.Characteristicextra.PERIPHERAL_PREFERRED_CONNECTION_PARAMETERS)) {
						intValue = rawValue[0];
						strValue = BleNamesResolver.resolveHeartRateSensorLocation(intValue);

					} else if (this.characteristic.getUuid().equals(BleDefinedUUIDs.Characteristic.BATTERY_LEVEL)) {
						intValue = rawValue[0];
						strValue = intValue + "% battery level";


					}else {

						if (rawValue.length > 0) {
							intValue = rawValue[0];
						}

						if (rawValue.length > 1) {
							intValue = intValue + (rawValue[1] << 8);
						}

						if (rawValue.length > 2) {
							intValue = intValue + (rawValue[2] << 8);
						}

						if (rawValue.length > 3) {
							intValue = intValue + (rawValue[3] << 8);
						}


						// Builds a string with one char per byte, reading each byte as an unsigned
						// code from 0 to 255, so any non-empty value produces text.
						if (rawValue.length > 0) {
							StringBuilder stringBuilder = new StringBuilder(rawValue.length);
							for(byte byteChar : rawValue) {
								stringBuilder.append(String.format("%c", byteChar & 0xff));
							}
							strValue = stringBuilder.toString();
						}
					}
				}
				Date now = new Date();

				WriteToDB = true;
				// Other characteristics are queued with their decoded text and reported through
				// updateRead. Heart rate is queued as the raw byte list, reported through
				// updateObserver and also sets the data type.
				if (!this.characteristic.getUuid().equals(BleDefinedUUIDs.Characteristic.HEART_RATE_MEASUREMENT)) {
					addToQueue(DeviceName() + " - " + BleNamesResolver.resolveCharacteristicName(inCharacteristic.getUuid().toString()), strValue, now, Arrays.toString(rawValue), strValue);
					observer.updateRead(IADConnection.this, Workspace.DATA_COLLECTING, strValue, rawValue, now);
					putPrefs(Arrays.toString(rawValue),true);
				} else {
					if (this.characteristic.getUuid().equals(BleDefinedUUIDs.Characteristic.HEART_RATE_MEASUREMENT)) {
						Date timestamp = new Date();
						observer.updateObserver(IADConnection.this, Workspace.READ_DATA, timestamp, strValue ,rawValue);
						WriteToDB = true;
						addToQueue(DeviceName() + " - " + BleNamesResolver.resolveCharacteristicName(inCharacteristic.getUuid().toString()), strrawvalue, timestamp, strValue, strrawvalue);

						format = getValueFormat(inCharacteristic);
						setDatatype(format);
						putPrefs(Arrays.toString(rawValue),false);
					}
				}
			}
		};
		((Activity) getContext()).runOnUiThread(readRunnable);
	}

	/**
	 * Tests the property bits against each mask in turn and returns the format of the first mask
	 * that overlaps, or 0 when none do. For example, properties 0x10 match 0x34 first and yield
	 * FORMAT_FLOAT.
	 */
	public int getValueFormat(BluetoothGattCharacteristic characteristic) {
		int properties = characteristic.getProperties();
		if (((properties & 0x34) != 0)) {
			return BluetoothGattCharacteristic.FORMAT_FLOAT ;
		}else if (((properties & 0x32) != 0)) {
			return BluetoothGattCharacteristic.FORMAT_SFLOAT ;
		}else if (((properties & 0x22) != 0)) {
			return BluetoothGattCharacteristic.FORMAT_SINT16 ;
		}else if (((properties & 0x24) != 0)) {
			return BluetoothGattCharacteristic.FORMAT_SINT32 ;
		}else if (((properties & 0x21) != 0)) {
			return BluetoothGattCharacteristic.FORMAT_SINT8;
		}else if (((properties & 0x12) != 0)) {
			return BluetoothGattCharacteristic.FORMAT_UINT16;
		}else if (((properties & 0x14) != 0)) {
			return BluetoothGattCharacteristic.FORMAT_UINT32;
		}else if (((properties & 0x11) != 0)) {
			return BluetoothGattCharacteristic.FORMAT_UINT8;
		}
		return 0x0;
	}

	/**
	 * Joins two bytes, least significant first. For example, (0x34, 0x12) gives 0x1234 = 4660.
	 * When the high bit of byte2 is set, both bytes are inverted and the result is negated.
	 */
	public static int getSignedInteger(byte byte1, byte byte2){
		boolean isNegative = (byte2 & 0x80) != 0;
		int x;
		if (isNegative) {
			x = (~byte1 & 0xff | (~byte2 & 0xff) << 8);
			x = x * -1;
		} else {
			x = (byte1 & 0xff | (byte2 & 0xff) << 8);
		}
		return x;
	}


	/**
	 * Returns false if the Bluetooth manager or adapter can't be obtained. The saved address is
	 * read only after the manager exists.
	 */
	public boolean initialize() {
		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) getContext().getSystemService(Context.BLUETOOTH_SERVICE);
			if (mBluetoothManager == null) {
				InfinitLog.L(TAG,"Unable to initialize BluetoothManager.");
				return false;
			}
		}

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
		mBluetoothDeviceAddress = sharedPreferences.getString(IADSettingsActivity.PREF_IAD_DEV_ADDR, null);

		mBluetoothAdapter = mBluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
			InfinitLog.L(TAG,"Unable to obtain a BluetoothAdapter.");
			return false;
		}
		return true;
	}

	private boolean connect(final String address) {

		// Reuses the existing client only when the address matches and the client hasn't been
		// cleared by a disconnect. Otherwise it opens a new client bound to mGattCallback.
		if (mBluetoothDeviceAddress != null && address.equals(mBluetoothDeviceAddress) && mBluetoothGatt != null) {
			return mBluetoothGatt.connect();
		}

		final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		if (device == null) {
			InfinitLog.L(TAG,"Device not found.  Unable to connect.");
			return false;
		}
		// We want to directly connect to the device, so we are setting the autoConnect parameter to false.
		mBluetoothGatt = device.connectGatt(getContext(), false, mGattCallback);
		mBluetoothDeviceAddress = address;
		return true;
	}

	/**
	 * Only disconnects. The GATT client is closed when the disconnection is reported, and a later
	 * connect opens a new one.
	 */
	private void disconnect() {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			return;
		}
		InfinitLog.L(TAG,"Disconnecting...");
		mBluetoothGatt.disconnect();

	}

	/**
	 * Returns false when not initialized or when no client is open. Otherwise it returns whether
	 * the GATT stack accepted the write request.
	 */
	public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			return false;
		}

		InfinitLog.L(TAG,"writeCharacteristic ... ");
		return mBluetoothGatt.writeCharacteristic(characteristic);
	}

	public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
		if (mBluetoothAdapter == null || mBluetoothGatt == null || characteristic == null) {
			return;
		}
		InfinitLog.L(TAG,"readCharacteristic");
		mBluetoothGatt.readCharacteristic(characteristic);
	}

	/**
	 * Heart rate is enabled for local notifications, POLAR_UUID is neither read nor enabled, and
	 * every other characteristic gets one read. The CCC descriptor is then written for any
	 * characteristic that has one.
	 */
	public void setCharacteristicNotification(List<BluetoothGattCharacteristic> characteristic, boolean enabled) {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}
		BluetoothGattCharacteristic mchar;
		for(int i = 0;i < characteristic.size();i++) {
			mchar = characteristic.get(i);
			if (mchar.getUuid().toString().equals(BleDefinedUUIDs.Characteristic.HEART_RATE_MEASUREMENT.toString())){
				mBluetoothGatt.setCharacteristicNotification(mchar, enabled);
			} else if (mchar.getUuid().toString().equals(BleDefinedUUIDs.Characteristicextra.POLAR_UUID.toString())){
			} else {
				mBluetoothGatt.readCharacteristic(mchar);
			}

			try {
				// Spaces successive GATT requests, because the Android client handles one
				// outstanding operation at a time.
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			UUID uuid = UUID.fromString(MainDeviceListactivity.CLIENT_CHARACTERISTIC_CONFIG);
			BluetoothGattDescriptor descriptor = mchar.getDescriptor(uuid);
			if(descriptor != null){
				descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
				mBluetoothGatt.writeDescriptor(descriptor);
			}
		}
	}

	/**
	 * Keeps only the characteristics of the saved service whose UUIDs appear in the saved list, so
	 * a UUID listed twice is added twice. UUID.fromString throws if the stored service string is
	 * not a valid UUID.
	 */
	private void getGattServices() {
		selectedchars = new ArrayList<BluetoothGattCharacteristic>(100);
		ArrayList<String> charsfromsp = getcharUUIDfromSP();
		UUID Selectedservice = UUID.fromString(getServiceUUIDfromSp());
		List<BluetoothGattService> gattServices = mBluetoothGatt.getServices();
		if (gattServices != null){
			for(BluetoothGattService gattService: gattServices){

				UUID uuid = gattService.getUuid();

				if (Selectedservice.equals(uuid)) {
					for(int  x=0;x<charsfromsp.size();x++ ){
						UUID gatChars = UUID.fromString(charsfromsp.get(x));
						List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
						for( BluetoothGattCharacteristic gattCharacteristic :gattCharacteristics){
							mainCharacteristic = gattCharacteristic;							
							if (gatChars.equals(mainCharacteristic.getUuid())){
								selectedchars.add(mainCharacteristic);
							}
						}

					}
				}
			}
			try {
				// This runs on the GATT callback thread, so the pause also delays setConnected and
				// the "Connected" update in onServicesDiscovered.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public void setEpochTime() {
		// Locate and set new epoch time here
		if (currentTimeCharacteristic != null) {
			try {
				Date rightNow = new Date();
				// Whole seconds since the epoch, truncated to int. For example, 1,700,000,000,123
				// ms gives 1,700,000,000, which is written as UINT32 at offset 0.
				int unixTime = (int) (rightNow.getTime() / 1000);
				InfinitLog.L("com.session_moniter","  Setting current Time - "+unixTime,"i");
				currentTimeCharacteristic.setValue(unixTime, BluetoothGattCharacteristic.FORMAT_UINT32, 0);
				// Does nothing unless discovery found a current-time characteristic. Any exception
				// is logged instead of being thrown.
				boolean result = writeCharacteristic(currentTimeCharacteristic);
				InfinitLog.L("com.session_moniter","  Setting current Time - Result = "+result,"i");
			} catch(Exception e) {
				InfinitLog.L("com.session_moniter","  Exception when setting time - " + e.toString(),"i");
			}
		}
	}

	public void readTimeCharacteristic() {
		readCharacteristic(currentTimeCharacteristic);
	}

	/**
	 * Returns an empty string until a current-time characteristic has been found.
	 */
	public String getTimeCharacteristicUUID() {
		if (currentTimeCharacteristic != null) {
			return currentTimeCharacteristic.getUuid().toString();
		} else {
			return "";
		}
	}

	public String getDeviceAddress() {
		return mBluetoothDeviceAddress;
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			// Services can be discovered only once connected. onServicesDiscovered continues the
			// setup.
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				mBluetoothGatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				gatt.close();
				// The field is cleared only when it refers to the client that just closed, so a
				// late callback from an older client leaves the current one in place.
				if (mBluetoothGatt == gatt) mBluetoothGatt = null;
				setConnected(false);
				updateView("Disconnected");
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// If more than one service exposes CURRENT_TIME, the last one found is kept. On
			// failure the connection is never marked connected.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				for (BluetoothGattService service : gatt.getServices()) {
					BluetoothGattCharacteristic time = service.getCharacteristic(BleDefinedUUIDs.Characteristic.CURRENT_TIME);
					if (time != null) currentTimeCharacteristic = time;
				}
				getGattServices();
				setConnected(true);
				updateView("Connected");
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

			readData(characteristic);

		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			// Counts notifications, then decodes them the same way as reads.
			count ++;
			readData(characteristic);
		}

		@Override
		public void onCharacteristicWrite(
				BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic,
				int status) {
			updateView(Workspace.WRITE_DATA);
		}
	};

	/**
	 * Posts to the UI thread, so getContext() must return an Activity. The observer receives the
	 * status string with null or empty data.
	 */
	private void updateView(final String statusString) {
		((Activity) getContext()).runOnUiThread(new Runnable() {
			public void run() {
				InfinitLog.L(TAG,statusString);
				observer.updateObserver(IADConnection.this,statusString,null,"",null );
			}
		});
	}

	public void stopCounter(){
		this.setCount(0);
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * Requires the characteristic to already hold a value, because the constructor clones
	 * getValue() into data.
	 */
	private abstract class ReadCharacteristicRunnable implements Runnable {

		protected BluetoothGattCharacteristic characteristic;
		protected byte[] data;

		public ReadCharacteristicRunnable(BluetoothGattCharacteristic ch) {
			this.characteristic = ch;
			this.data = characteristic.getValue().clone();
		}
	}

	@Override
	public void readData() {


	}


}
