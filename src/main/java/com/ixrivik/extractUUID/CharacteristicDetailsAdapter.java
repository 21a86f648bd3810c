/*
 * Backs a ListView that shows at most one GATT characteristic in detail: the service and
 * characteristic UUIDs and resolved names, the latest value and timestamp, and which of read,
 * write and notify are supported. Callers choose the row with setCharacteristic, and BLE callbacks
 * then push data in through newValueForCharacteristic and setNotificationEnabledForService.
 * getView binds the cached fields to the single row. The test button either requests a read or,
 * when the characteristic can notify, enables notifications through the shared BleWrapper. The
 * checkbox adds or removes the characteristic's UUID in a set that is rewritten to default shared
 * preferences after each change.
 */
package com.ixrivik.extractUUID;

import android.app.Activity;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnotra.smartbluetooth.MainDeviceListactivity;
import com.pelnotra.smartbluetooth.R;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class CharacteristicDetailsAdapter extends BaseAdapter {
	
	/**
	 * The one characteristic on display; while it is null getCount returns 0, so getView, which
	 * dereferences it, is never asked for a row.
	 */
	private BluetoothGattCharacteristic mCharacteristic = null;
	private   BleWrapper mBleWrapper          = null;
	private byte[] mRawValue = null;
	private String mStrValue = "";
	private String mStrRawValue = "";
	private String mAsciiValue = "";
	private String mLastUpdateTime = "";
	private boolean mNotificationEnabled = false;
	/**
	 * UUID strings the user has ticked on this screen; getSet hands out this same live instance,
	 * and each checkbox change stores it under MainDeviceListactivity.SELECTED_CHARS_STRING.
	 */
	private Set<String> set = new HashSet<String>(); 

	private LayoutInflater   mInflater;
	private Activity context;
    private SharedPreferences prefs;
	
	public CharacteristicDetailsAdapter (Activity parent, BleWrapper ble) {
		super();
		mBleWrapper = ble;
		mInflater   = parent.getLayoutInflater();
		this.context = parent;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	/**
	 * Switching characteristic resets every cached value and the notify flag, so nothing from the
	 * previous characteristic is shown. The selection set is kept for the whole screen.
	 */
	public void setCharacteristic (BluetoothGattCharacteristic ch) {
		mCharacteristic = ch;
		mStrRawValue = "";
		mRawValue 	 = null;
		mAsciiValue = "";
		mLastUpdateTime = "-";
		mStrValue = "";
		mNotificationEnabled = false;
	}
	
	/**
	 * The index is ignored: the adapter holds a single characteristic and returns it for any
	 * position.
	 */
	public BluetoothGattCharacteristic getCharacteristic (int index) {
		return mCharacteristic;
	}
	
	/**
	 * Only the displayed text is cleared; the raw bytes, hex form and timestamp stay cached.
	 */
	public void clearReadValue() {
		mStrValue = "";
	}
	
	public void clearCharacteristic() {
		mCharacteristic = null;
	}
	
	public Set<String> getSet(){
		return set;
	}
	
	@Override
	public int getCount() {
		return mCharacteristic!=null ? 1:0;
	}

	@Override
	public Object getItem(int position) {
		return mCharacteristic;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Updates that belong to any other characteristic are dropped, so a late callback cannot
	 * overwrite the row. The raw bytes are turned into an uppercase hex string, e.g. {0x01,
	 * (byte)0xAB} gives "0x01AB"; a null or empty array gives "".
	 */
	public void newValueForCharacteristic (BluetoothGattCharacteristic ch, String strVal, int intVal, byte[] rawValue, String timestamp) {
		if (ch.equals(mCharacteristic)) {
			mRawValue = rawValue;
			
			if (mRawValue!=null && mRawValue.length>0) {
				final StringBuilder stringBuilder = new StringBuilder(mRawValue.length);
			    for(byte byteChar : mRawValue)
			        stringBuilder.append(String.format("%02X", byteChar));
				mAsciiValue = "0x" + stringBuilder.toString(); // hex form of the raw value
			} else mAsciiValue = "";
			
			mStrValue = strVal;
			mLastUpdateTime = timestamp;
			// A null timestamp becomes "" so setText in getView always receives a string.
			if (mLastUpdateTime == null) mLastUpdateTime = "";
		}
	}
	
	/**
	 * Acts on whatever characteristic is current; the list adapter calls it right after
	 * setCharacteristic.
	 */
	public void disableNotify () {
		mBleWrapper.setNotificationForCharacteristic(mCharacteristic, false);
	}
	
	/**
	 * The flag makes only the first confirmation trigger a redraw; setCharacteristic clears it
	 * again.
	 */
	public void setNotificationEnabledForService (BluetoothGattCharacteristic ch) {
		if (ch.equals(mCharacteristic)) {
			if (!mNotificationEnabled) {
				mNotificationEnabled = true;
				notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Drops the first two characters (the "0x" prefix), filters the rest with the pattern, then
	 * decodes each pair as hex and truncates it to a byte. For example, "0x01ab" gives {0x01,
	 * (byte)0xab}. With an odd count the last character is dropped, and input shorter than two
	 * characters makes substring throw.
	 */
	public byte[] parseHexStringToBytes (final String hex) {
		String tmp = hex.substring(2).replaceAll("[^[0-9][a-f]]", "");
		byte[] bytes = new byte[tmp.length() / 2]; // every two letters in the string are one byte finally
		
		String part = "";
		for(int i=0; i<bytes.length; ++i) {
			part = "0x" + tmp.substring(i*2, i*2+2);
			bytes[i] = Long.decode(part).byteValue();
		}
		
		return bytes;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FieldReferences fields = null;
		
		// Views and listeners are set up only when a row view is first inflated; recycled views
		// get their holder back from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.peripheral_details_characteristic_item, null);
			fields = new FieldReferences();
			fields.charServiceName = (TextView) convertView.findViewById(R.id.char_details_service);
			fields.charServiceUuid = (TextView) convertView.findViewById(R.id.char_details_service_uuid);
			fields.charName		   = (TextView) convertView.findViewById(R.id.char_details_name);
			fields.charUuid		   = (TextView) convertView.findViewById(R.id.char_details_uuid);
			fields.testBtn = (Button) convertView.findViewById(R.id.char_details_test_btn);
			fields.readValue = (TextView) convertView.findViewById(R.id.readValue);
			fields.timeStamp = (TextView) convertView.findViewById(R.id.timestampValue);
			fields.r_status= (TextView) convertView.findViewById(R.id.r_status);
			fields.w_status= (TextView) convertView.findViewById(R.id.w_status);
			fields.n_status= (TextView) convertView.findViewById(R.id.n_status);
			fields.checkbox = (CheckBox) convertView.findViewById(R.id.addtoSessionCheck);
			fields.stop = (ImageView) convertView.findViewById(R.id.stop);
			fields.Done = (Button) convertView.findViewById(R.id.done);
			
			fields.testBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mBleWrapper.requestCharacteristicValue(mCharacteristic);
				}
			});
			fields.Done.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					 // Raises the static flag on UUIDExtractionActivity before closing the hosting
					 // activity.
					 UUIDExtractionActivity.setText = true;
					
					context.finish();
					
				}
			});
			// The checkbox stays disabled unless the bind below finds the notify property.
			fields.checkbox.setEnabled(false);
			fields.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

					if(isChecked) {
						set.add(mCharacteristic.getUuid().toString());
						// commit writes synchronously, so the stored set matches the in-memory set
						// as soon as the box changes.
						prefs.edit().putStringSet(MainDeviceListactivity.SELECTED_CHARS_STRING, set).commit();
						
					}
					else{
						
						set.remove(mCharacteristic.getUuid().toString());
						prefs.edit().putStringSet(MainDeviceListactivity.SELECTED_CHARS_STRING, set).commit();
						
					}
					
				}
			});
			
			convertView.setTag(fields);
		} else {
			fields = (FieldReferences) convertView.getTag();
		}
		mStrRawValue = Arrays.toString(mRawValue);
		fields.readValue.setText(mStrValue);
		fields.timeStamp.setText(mLastUpdateTime);
		// The service UUID is lowercased with the default locale before name lookup, and the
		// characteristic UUID below is handled the same way.
		String serviceUuid = mCharacteristic.getService().getUuid().toString().toLowerCase(Locale.getDefault());
		fields.charServiceUuid.setText(serviceUuid);
		fields.charServiceName.setText(BleNamesResolver.resolveServiceName(serviceUuid));

		// setup and fill the characteristics data 

		String uuid = mCharacteristic.getUuid().toString().toLowerCase(Locale.getDefault());
		String name = BleNamesResolver.resolveCharacteristicName(uuid);
		fields.charName.setText(name);
		fields.charUuid.setText(uuid);
		
		int props = mCharacteristic.getProperties();
		
		// getProperties is a bitmask; each supported property turns its status label green.
		if ((props & BluetoothGattCharacteristic.PROPERTY_READ) != 0) {
			fields.r_status.setTextColor(Color.GREEN);
			}
		if ((props & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0) {
			fields.w_status.setTextColor(Color.GREEN);
		}
		if ((props & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
			// The checkbox shows whether this characteristic is in the selection set.
			fields.checkbox.setChecked(set.contains(mCharacteristic.getUuid().toString()));
			fields.n_status.setTextColor(Color.GREEN);
			fields.checkbox.setEnabled(true);
			
			final FieldReferences references = fields;
			// For notifying characteristics this replaces the read-request listener installed at
			// inflation, so a tap enables notifications instead of reading once.
			fields.testBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					references.testBtn.setText("Test");
					mBleWrapper.setNotificationForCharacteristic(mCharacteristic, true);
				}
			});
			}
		
		return convertView;
	}
	
	/**
	 * View holder stored in the row's tag so that binding skips findViewById.
	 */
	private class FieldReferences {
		public TextView charServiceUuid   = null;
		public TextView charName		  = null;
		public TextView charUuid		  = null;
		public Button testBtn			  = null;
		public TextView readValue = null;
		public TextView timeStamp = null;
		public TextView r_status = null;
		public TextView w_status = null;
		public TextView n_status = null;
		public CheckBox checkbox = null;
		public Button Done = null;
		public ImageView stop = null;
		public TextView charServiceName;
	}
}
