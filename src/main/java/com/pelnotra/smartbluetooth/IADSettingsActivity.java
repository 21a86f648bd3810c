/*
 * Settings screen that shows six fixed rows through IADSettingsListAdapter and holds the public
 * keys of the default shared-preference entries that adapter reads and writes. The adapter is
 * rebuilt in onCreate and again in every onResume, so each row reads its stored value again after
 * the user comes back from a scan or edit screen. The up arrow in the action bar acts as Back.
 */
package com.pelnotra.smartbluetooth;

import android.app.ActionBar;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

public class IADSettingsActivity extends ListActivity {

	
	
	 /**
	  * These keys are static but not final, so any code can reassign them, and every reader then
	  * uses the new key.
	  */
	 public static String PREF_IAD_ENABLED = "iad_enabled";
	public static String PREF_BH3_ENABLED = "bh3_enabled";
	public static String PREF_SENSOR_ENABLED = "sensor_enabled";
	public static final String PREF_SPP_ENABLED = "spp_address";
	public static String PREF_IAD_DEV_ADDR = "iad_address";
	public static String PREF_IAD_DEV_NAME = "iad_name"; 
	public static String PREF_BH3_DEV_ADDR = "bh3_address";
	public static final String PREF_SPP_DEV_ADDR = "spp_enabled";
    public static String PREF_SESS_STATE = "sess_state";
	public static String PREF_SESS_RATE = "sess_rate";
	public static String PREF_SESS_SUB_ACT ="sub_Activity";
	public static String SCAN_V4_DEVICE = "scanV4Device";
	
	ArrayList<Integer> level;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		RefreshScreen();
		
	}

	@Override
	protected void onListItemClick(ListView list, View v, int position, long id) {
		super.onListItemClick(list, v, position, id);
		// Position 4 is the "BH3 Device" row in RefreshScreen's label order, so tapping it opens
		// the BH3 options screen.
		if(position == 4) {
			
			Intent bh3options = new Intent(this, BH3OptionsActivity.class);
			startActivity(bh3options);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		 
		ActionBar actionBar = getActionBar();
	    // Selecting this up arrow arrives as android.R.id.home in onOptionsItemSelected.
	    actionBar.setDisplayHomeAsUpEnabled(true);
	    actionBar.setDisplayShowHomeEnabled(true);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retval = true;
		
		switch (item.getItemId()) {
		case android.R.id.home:
			// The home item is consumed here, and retval stays true.
			onBackPressed();
			break;
		default:
			retval = super.onOptionsItemSelected(item);
			break;
		}
		return retval;
	}

	@Override
	public void onResume() {
        super.onResume();
		// onResume also runs right after onCreate, so on first launch the adapter is built twice.
		RefreshScreen();
	}
	
	private void RefreshScreen(){
	
		// The label order fixes the positions the adapter relies on: 0 to 2 are session spinners
		// and 3 to 5 are device and sensor rows. The adapter reports six rows, so this array needs
		// at least six entries.
		String[] values = new String[] { "Activity", "Sub-Activity", "Sample Rate",
								 "IAD Device","BH3 Device", 
								"Sensors" };

		IADSettingsListAdapter adapter = new IADSettingsListAdapter(
				this, values);
		setListAdapter(adapter);
	}

	
}
