/*
 * A one-row list adapter that shows the chosen GATT service, the resolved names of the selected
 * characteristics, and two spinners for sample rate and state. Each spinner choice is written
 * straight to UserPrefs. setServiceName must run before the row is drawn, because getView reads
 * the service and the selected list it stores. Rate labels and rate values come from parallel
 * resource arrays, so label i maps to rateValues[i].
 */
package com.pelnotra.picnic.extractUUID;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Build;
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

import com.pelnotra.picnic.BluetoothConnections.ConnectionPrefString;
import com.pelnotra.picnic.components.R;
import com.pelnotra.picnic.ui.UserPrefs;

import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class StateSampleRateAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	private BluetoothGattCharacteristic mCharacteristic = null;
	private BluetoothGattService mService = null;
	/**
	 * Loaded once, on the first getView; rates and rateValues must stay the same length and order
	 * for the index mapping in the rate listener.
	 */
	private String[] rates,state;
	private int[] rateValues;
	/**
	 * setServiceName replaces this with the caller's own list, so clearCharacteristic empties that
	 * same list for the caller too.
	 */
	private ArrayList<String> selectedchars = new ArrayList<String>();
	private Context context;
	
	public StateSampleRateAdapter(Activity parent, BleWrapper ble) {
		super();
		mInflater = parent.getLayoutInflater();
		context=parent;
		
	}
	public void setServiceName(BluetoothGattService Service,ArrayList<String> selectedchars){
		mService = Service;
		this.selectedchars = selectedchars;
	}
	
	public BluetoothGattCharacteristic getCharacteristic(int i){
		return mCharacteristic;
	}
	
	public void clearCharacteristic(){
		mCharacteristic = null;
		selectedchars.clear();
	}
	public void setchars(BluetoothGattCharacteristic c){
	}
	@Override
	public int getCount() {
		// The adapter always has exactly one row, the service summary with its two spinners.
		return  1;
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
	 * View holder kept in the row's tag so a recycled row skips the findViewById lookups.
	 */
	private class FieldReferences 
	{
		TextView serviceName,serviceuuid,selectedChar;
		Spinner Samplerate,State;
		CheckBox r;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A null rates array means none of the three arrays is loaded yet, so all three are read
		// together.
		if(rates==null){
			rates = context.getResources().getStringArray(R.array.rate_string_array);
			rateValues = context.getResources().getIntArray(R.array.rate_value_array);
			state = context.getResources().getStringArray(R.array.states_array);
		}
		FieldReferences fields;
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.periphereal_charextra_row, null);
            fields = new FieldReferences();
            fields.serviceName = (TextView) convertView.findViewById(R.id.servieName);
            fields.Samplerate = (Spinner) convertView.findViewById(R.id.sampleRate);
            fields.State = (Spinner) convertView.findViewById(R.id.state);
            fields.serviceuuid = (TextView) convertView.findViewById(R.id.samplerateserviceuuid);
            fields.selectedChar = (TextView) convertView.findViewById(R.id.selectedcharvalue);
            fields.r = (CheckBox) convertView.findViewById(R.id.checkR);
            // The checkbox in this shared row layout is hidden, not removed, so it still takes up
            // space.
            fields.r.setVisibility(View.INVISIBLE);
            convertView.setTag(fields);
        } else
        {
            fields = (FieldReferences) convertView.getTag();
        }
        	// mService is dereferenced directly, so a null service here throws.
        	fields.serviceName.setText("Servie - "+BleNamesResolver.resolveServiceName(mService.getUuid().toString()));
            fields.serviceuuid.setText(""+mService.getUuid().toString());
            ArrayList<String> names = new ArrayList<String>();
            for(int i=0; i<selectedchars.size(); i++){
            	names.add(BleNamesResolver.resolveCharacteristicName(selectedchars.get(i)));
            }
            // Two resolved names "A" and "B" give "A,\tB"; an empty selection gives an empty
            // string followed by the newline.
            String joined = TextUtils.join(",\t",names);
            fields.selectedChar.setText(joined+"\n");
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>
            							(context,android.R.layout.simple_spinner_dropdown_item, rates);
            fields.Samplerate.setAdapter(spinnerArrayAdapter);
            // A Spinner reports its initial selection too, so the saved rate and state are
            // selected first and showing the row stores them again.
            for (int i = 0; i < rateValues.length; i++) {
            	// With saved rate 50 and rateValues {10, 50, 100}, index 1 is selected; if no
            	// value matches, setSelection is not called at all.
            	if (rateValues[i] == UserPrefs.getInt(ConnectionPrefString.BT_SAMPLE_RATE)) fields.Samplerate.setSelection(i);
            }
            fields.Samplerate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int index, long id) {
					// The spinner index is turned into the numeric rate through the parallel value
					// array before it is saved.
					setRate(rateValues[index]);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) { }
			});
            ArrayAdapter<String> spinnerstateArrayAdapter = new ArrayAdapter<String>
															(context,android.R.layout.simple_spinner_dropdown_item, state);
            fields.State.setAdapter(spinnerstateArrayAdapter);
            // getPosition returns -1 when the saved state is not among the labels, and Math.max
            // turns that into the first entry.
            fields.State.setSelection(Math.max(0, spinnerstateArrayAdapter.getPosition(UserPrefs.getString(ConnectionPrefString.BT_STATE))));
            fields.State.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int index, long id) {
					// The state is stored as its label text, unlike the rate, which is stored as
					// its numeric value.
					setState(state[index]);
				}
				public void onNothingSelected(AdapterView<?> parent) { }
			});
           
		return convertView;
	}
	private void setRate(int newRate){
		UserPrefs.setInt(ConnectionPrefString.BT_SAMPLE_RATE, newRate);
	}
	private void setState(String  state){
		UserPrefs.setString(ConnectionPrefString.BT_STATE, state);
	}
}
