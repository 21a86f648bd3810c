/*
 * Shows a single list row for one Bluetooth GATT service: its resolved name and UUID, the resolved
 * names of the chosen characteristics, and two spinners for sample rate and state. setServiceName
 * supplies the service and UUID list that getView reads. The first getView loads three resource
 * arrays and caches them. Later calls reuse the row's views through a holder tag, but each call
 * rebuilds both spinner adapters and listeners. A chosen rate or state is written at once to
 * default shared preferences through one editor kept from the constructor.
 */
package com.pelnotra.smartbluetooth;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixrivik.extractUUID.BleNamesResolver;
import com.ixrivik.extractUUID.BleWrapper;

import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2) public class StateSampleRateAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private BluetoothGattCharacteristic mCharacteristic = null;
	private BluetoothGattService mService = null;
	/**
	 * Assignment in setServiceName keeps the caller's list itself, so clearCharacteristic empties
	 * that same list for the caller too.
	 */
	private ArrayList<String> selectedchars = new ArrayList<String>();
	private Context context;
	private BluetoothGattCharacteristic test;
	private String[] rates;
	private String[] state;
	/**
	 * Parallel to rates: position i in the rate spinner stores rateValues[i], so both resource
	 * arrays need the same length.
	 */
	private int[] rateValues;
	//a shared preferences editor for preserving rate pref in app
	private SharedPreferences.Editor prefEditor;

	/**
	 * The editor is created once and reused; setRate and setState put onto it and commit each
	 * change immediately.
	 */
	public StateSampleRateAdapter(Activity parent, BleWrapper ble) {
		mInflater = parent.getLayoutInflater();
		context = parent;
		//create/get the shared preference editor
		prefEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
	}

	/**
	 * Call before the row is drawn, because getView reads mService's UUID without a null check.
	 */
	public void setServiceName(BluetoothGattService service,ArrayList<String> arrayList) {
		mService = service;
		selectedchars=arrayList;
	}

	public BluetoothGattCharacteristic getCharacteristic(int index) {
		return mCharacteristic;
	}

	public void clearCharacteristic() {
		mCharacteristic = null;
		selectedchars.clear();
	}

	public void setchars(BluetoothGattCharacteristic c) {
		test = c;
	}

	/**
	 * Exactly one row, so getView always builds the single settings row at position 0.
	 */
	public int getCount() {
		return 1;
	}

	public Object getItem(int position) {
		return mCharacteristic;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		FieldReferences fields;
		// Resource arrays are read only on the first getView and kept for later calls.
		if(rates == null){
	    rates = context.getResources().getStringArray(R.array.rate_string_array);
	    rateValues = context.getResources().getIntArray(R.array.rate_value_array);
        state = context.getResources().getStringArray(R.array.states_array);
        

		}
		// A recycled row already carries its FieldReferences tag, so only a new row needs
		// inflating and view lookups.
		if (convertView == null) {
			
	    	
	    	
			convertView = mInflater.inflate(R.layout.periphereal_charextra_row, null);
			fields = new FieldReferences();
			fields.serviceName = (TextView)convertView.findViewById(R.id.servieName);
			fields.Samplerate = (Spinner)convertView.findViewById(R.id.sampleRate);
			fields.State = (Spinner)convertView.findViewById(R.id.state);
			fields.serviceuuid= (TextView)convertView.findViewById(R.id.samplerateserviceuuid);
			fields.selectedChar= (TextView)convertView.findViewById(R.id.selectedcharvalue);
			fields.r= (CheckBox)convertView.findViewById(R.id.checkR);
			// INVISIBLE hides the checkbox but keeps its space in the row, unlike GONE.
			fields.r.setVisibility(View.INVISIBLE);
			convertView.setTag(fields);
		} else {
			fields = (FieldReferences)convertView.getTag();
		}
		
		fields.serviceName.setText("Servie - " + BleNamesResolver.resolveServiceName(mService.getUuid().toString()));
		fields.serviceuuid.setText("" + mService.getUuid().toString());
		ArrayList<String> names= new ArrayList<String>();

		// Each UUID becomes a readable name; for example, two UUIDs give two names joined below as
		// "NameA,\tNameB" plus a trailing newline.
		for(int i=0;i<selectedchars.size();i++){
			names.add(BleNamesResolver.resolveCharacteristicName(selectedchars.get(i)));
		}

        
		String joined = TextUtils.join(",\t", names);

        fields.selectedChar.setText(joined + "\n");
        
        // The spinner lists the rate labels, while the listener stores the matching integer from
        // rateValues.
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, rates);
        fields.Samplerate.setAdapter(spinnerArrayAdapter);
        // The saved rate and state are selected first, so the spinners' initial reports store
        // them again rather than the first entries.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Selects the position whose value equals the saved rate (default 0). If no value matches,
        // the spinner stays at position 0; if several match, the last one wins.
        for (int i = 0; i < rateValues.length; i++) {
            if (rateValues[i] == prefs.getInt(MainDeviceListactivity.BT_SAMPLE_RATE, 0)) fields.Samplerate.setSelection(i);
        }

        fields.Samplerate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int index,
                    long id) {
                setRate(rateValues[index]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        ArrayAdapter<String> spinnerstateArrayAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, state);
        fields.State.setAdapter(spinnerstateArrayAdapter);
        // getPosition gives -1 when the saved state is absent or not in the array, and Math.max
        // turns that into the first entry.
        fields.State.setSelection(Math.max(0, spinnerstateArrayAdapter.getPosition(prefs.getString(MainDeviceListactivity.BT_STATE, ""))));
        fields.State.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int index,
                    long id) {
                // The label text itself is stored, which is what getPosition matches on the next
                // getView.
                setState(state[index]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        

		return convertView;
	}

	/**
	 * commit writes synchronously and the new value is visible to the next getView.
	 */
	private void setRate(int newRate){
		prefEditor.putInt(MainDeviceListactivity.BT_SAMPLE_RATE, newRate).commit();
	}
	
	private void setState(String state){
		prefEditor.putString(MainDeviceListactivity.BT_STATE, state).commit();
	}
	
	/**
	 * Cached view lookups stored as the row's tag so recycled rows skip findViewById.
	 */
	private class FieldReferences {
		TextView serviceName;
		Spinner Samplerate;
		Spinner State;
		TextView serviceuuid;
		TextView selectedChar;
		CheckBox r;
	}

}
