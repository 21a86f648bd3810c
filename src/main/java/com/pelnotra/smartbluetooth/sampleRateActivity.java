/*
 * Full-screen editor for the same preferences the adapter row writes: the sample rate from a
 * spinner and the state as free text. onCreate loads the resource arrays, binds the views, and
 * hides the service and characteristic labels before LoadSpinner fills them. A rate is saved
 * whenever the spinner selects an item, together with its spinner position under "pos". The state
 * text is saved only when Save is pressed, which also closes the screen. The home button acts as
 * back, leaving the saved state unchanged.
 */
package com.pelnotra.smartbluetooth;

import android.app.ActionBar;
import android.app.Activity;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixrivik.extractUUID.BleNamesResolver;

import java.util.ArrayList;
import java.util.Set;

public class sampleRateActivity extends Activity {
	
	TextView serviceName;
	Spinner Samplerate;
	EditText State;
	Button save;
	TextView serviceuuid;
	TextView selectedChar;
	CheckBox r;
	private String[] rates;
	private String[] state;
	private int[] rateValues;
	private ArrayList<String> selectedchars = new ArrayList<String>();
	private SharedPreferences prefs;
	private BluetoothGattCharacteristic test;
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        
	        setContentView(R.layout.periphereal_charextra);
	        
			// On a newly created instance these fields start null, so the arrays are loaded here
			// every time onCreate runs.
			if(rates == null){
		    rates = getResources().getStringArray(R.array.rate_string_array);
		    rateValues = getResources().getIntArray(R.array.rate_value_array);
	        state = getResources().getStringArray(R.array.states_array);
	        
	        
			}
			
			// Every write below opens its own edit().
			prefs = PreferenceManager.getDefaultSharedPreferences(this);
			
			serviceName = (TextView)findViewById(R.id.servieName);
			Samplerate = (Spinner)findViewById(R.id.sampleRate);
			State = (EditText)findViewById(R.id.state);
			save= (Button)findViewById(R.id.savebtn);
			serviceuuid= (TextView)findViewById(R.id.samplerateserviceuuid);
			selectedChar= (TextView)findViewById(R.id.selectedcharvalue);
			r= (CheckBox)findViewById(R.id.checkR);
			// GONE removes these views from the layout; LoadSpinner still sets their text, but it
			// is not shown.
			r.setVisibility(View.GONE);
			serviceName.setVisibility(View.GONE);
			serviceuuid.setVisibility(View.GONE);
			selectedChar.setVisibility(View.GONE);
	        LoadSpinner();
	 }
	 private void LoadSpinner(){
		 // Prefills the saved state, or an empty box when none is stored.
		 State.setText(prefs.getString(MainDeviceListactivity.BT_STATE, ""));
		serviceName.setText("Servie - " + BleNamesResolver.resolveServiceName(getServiceUUIDfromSp()));
		serviceuuid.setText("" + getServiceUUIDfromSp());
		selectedchars=getcharUUIDfromSP();
		ArrayList<String> names= new ArrayList<String>();

		for(int i=0;i<selectedchars.size();i++){
			names.add(BleNamesResolver.resolveCharacteristicName(selectedchars.get(i)));
		}
        
		String joined = TextUtils.join(",\t", names);

		selectedChar.setText(joined + "\n");
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, rates);
        Samplerate.setAdapter(spinnerArrayAdapter);

       // The listener is attached before setSelection below, so the spinner's first report stores
       // the restored choice again.
       Samplerate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                    long id) {
                setRate(rateValues[position]);
                // The spinner position is saved separately from the rate value, so restoring uses
                // the index directly instead of searching rateValues as the adapter does.
                prefs.edit().putInt("pos", position).commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        

        
        // With nothing saved yet, position 0, the first rate, is selected.
        int selection = prefs.getInt("pos", 0);
        Samplerate.setSelection(selection);
        
        save.setOnClickListener(new View.OnClickListener() { 
        	@Override
        	public void onClick(View v) {
        		// Only this button stores the typed state; leaving by back or home discards edits.
        		setState(State.getText().toString());
    			finish();
        	}
        	
        });
        	
	 }
	 /**
	  * Each write opens its own editor and commits synchronously.
	  */
	 private void setRate(int newRate){
			prefs.edit().putInt(MainDeviceListactivity.BT_SAMPLE_RATE, newRate).commit();
			
		}
	private void setState(String state){
		prefs.edit().putString(MainDeviceListactivity.BT_STATE, state).commit();
	}
	/**
	 * Returns an empty list both when no set is stored and when it is empty; list order follows
	 * the set's iteration, which Set does not fix.
	 */
	public ArrayList<String> getcharUUIDfromSP() {
	    ArrayList<String> al=new ArrayList<String>();
	    Set<String> characteristics = prefs.getStringSet(MainDeviceListactivity.SELECTED_CHARS_STRING, null);
	    if(characteristics!=null){
	        if (characteristics.size() != 0) {
	            al = new ArrayList<String>(characteristics);
	        } else {
	            al = new ArrayList<String>(0);
	        }
	    }
	    return al;
	}
	/** Method to get Service UUID from Preference.
	 * 
	 */
	public String getServiceUUIDfromSp() {
	    // Empty string when no service has been saved.
	    return prefs.getString(MainDeviceListactivity.SELECTED_SERVICE_STRING, "");
	}
	 @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        ActionBar actionBar = getActionBar();
	        // Shows the up arrow, whose click arrives as android.R.id.home.
	        actionBar.setDisplayHomeAsUpEnabled(true);
	        actionBar.setDisplayShowHomeEnabled(true);
	         
	        return super.onCreateOptionsMenu(menu);
	    }
	 
	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        boolean retVal = true;
	        switch (item.getItemId()) {
	        
	        // Treated as a back press, which closes the activity without saving the state text.
	        case android.R.id.home:
	             onBackPressed();
	             break;
	            
	        default:
	            retVal = super.onOptionsItemSelected(item);
	        }
	         
	        return retVal;
	           
	    }
}
