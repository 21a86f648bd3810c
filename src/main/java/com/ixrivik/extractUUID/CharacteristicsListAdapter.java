/*
 * Lists the characteristics of a service, one row each with a resolved name and a lowercase UUID.
 * Tapping a name switches the shared ListView to the given CharacteristicDetailsAdapter for that
 * characteristic, after first disabling its notifications, and hides the save button. Each row
 * also has a hidden checkbox whose listener keeps three parallel selections in step:
 * characteristic objects, UUID strings in a list, and UUID strings in a set.
 */
package com.ixrivik.extractUUID;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnotra.smartbluetooth.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class CharacteristicsListAdapter extends BaseAdapter {
	
	/**
	 * The UUID list, the set and SelectedmCharacteristics are changed together by the checkbox
	 * listener; the accessors return these live collections, not copies.
	 */
	private ArrayList<String> mselectedcharString = new ArrayList<String>();
	private Set<String> set = new HashSet<String>();
	private ArrayList<BluetoothGattCharacteristic> mCharacteristics = new ArrayList<BluetoothGattCharacteristic>();
	public ArrayList<BluetoothGattCharacteristic> SelectedmCharacteristics = new ArrayList<BluetoothGattCharacteristic>();
	private LayoutInflater mInflater;
	Activity parent;
	BleWrapper bleWrap;
	ListView list;
	CharacteristicDetailsAdapter charDetail;
	Button save;
	/**
	 * Keeps the ListView, detail adapter and save button so that a row tap can swap adapters and
	 * hide the button.
	 */
	public CharacteristicsListAdapter (Activity parent, final BleWrapper mBleWrapper, final ListView list,final CharacteristicDetailsAdapter mCharDetail, Button save) {
		super();
		mInflater = parent.getLayoutInflater();
		this.parent = parent;
		this.bleWrap = mBleWrapper;
		this.list = list;
		this.charDetail = mCharDetail;
		this.save = save;		

	}
	
	/**
	 * Duplicates are skipped through equals, so adding the same characteristic again leaves the
	 * list unchanged.
	 */
	public void addCharacteristic (BluetoothGattCharacteristic ch) {
		if (!mCharacteristics.contains(ch)) {
			  mCharacteristics.add(ch);
		}
		  
	}
	
	public BluetoothGattCharacteristic getCharacteristic (int index) {
		return mCharacteristics.get(index);
	}
	
	/**
	 * Only the list is cleared; the selection collections keep their entries.
	 */
	public void clearList() {
		mCharacteristics.clear();
	}
	
	@Override
	public int getCount() {
		return mCharacteristics.size();
	}

	@Override
	public Object getItem(int position) {
		return getCharacteristic(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		FieldReferences fields = null;
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.peripheral_list_characteristic_item, null);
			fields = new FieldReferences();
			fields.charName  = (TextView) convertView.findViewById(R.id.peripheral_list_characteristic_name);
			fields.charUuid = (TextView) convertView.findViewById(R.id.peripheral_list_characteristic_uuid);
			fields.charCheckBox = (CheckBox) convertView.findViewById(R.id.checkChar);
			
			convertView.setTag(fields);
		} else {
			fields = (FieldReferences) convertView.getTag();
		}
		
		
		fields.charCheckBox.setVisibility(View.GONE);
		// Rows are recycled, so the listener is installed again on each bind to capture this row's
		// current position.
		fields.charCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				if(isChecked) {
					
					SelectedmCharacteristics.add(mCharacteristics.get(position));
					mselectedcharString.add(mCharacteristics.get(position).getUuid().toString());
					set.add(mCharacteristics.get(position).getUuid().toString());
				}
				else{
					SelectedmCharacteristics.remove(mCharacteristics.get(position));
					mselectedcharString.remove(mCharacteristics.get(position).getUuid().toString());
					set.remove(mCharacteristics.get(position).getUuid().toString());
				}
				
			}
		});
		
		
		BluetoothGattCharacteristic ch = getCharacteristic(position);
		String uuid = ch.getUuid().toString().toLowerCase(Locale.getDefault());
		String name = BleNamesResolver.resolveCharacteristicName(uuid);
		fields.charName.setText(name);
		fields.charUuid.setText(uuid);
		// The click reads the characteristic at its position when tapped, sets the static back
		// flag on UUIDExtractionActivity, and then replaces this adapter on the ListView with the
		// detail adapter.
		fields.charName.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 UUIDExtractionActivity.enableBack = true;
				BluetoothGattCharacteristic ch = mCharacteristics.get(position);
				charDetail.setCharacteristic(ch);
				charDetail.disableNotify();
				save.setVisibility(View.GONE);
				list.setAdapter(charDetail);
			}
		});
		return convertView;
	}
	
	public ArrayList<BluetoothGattCharacteristic> selectedList(){
		
		return SelectedmCharacteristics;
	}
	
	public ArrayList<String> selectedListString() {
		return mselectedcharString;
	}
	public Set<String> getSet(){
		return set;
	}
	
	private class FieldReferences {		
		public TextView charName   = null;
		public TextView charUuid   = null;
		public CheckBox charCheckBox = null;
	}
}
