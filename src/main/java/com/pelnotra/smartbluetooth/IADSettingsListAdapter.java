/*
 * Adapter for the six settings rows: rows 0 to 2 are spinners for activity, sub-activity and
 * sample rate, and rows 3 to 5 have toggles and buttons for the IAD device, the BH3 device and the
 * sensors. Each control writes its choice to the default SharedPreferences through a setter that
 * commits. Every bind reads the stored value back to set what the row shows. Activity names come
 * from the database, and rates come from a text file or resource arrays. Choosing an activity
 * reloads the sub-activity list and redraws the list, so row 1 gets a new adapter.
 */
package com.pelnotra.smartbluetooth;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pelnotra.bluetooth.DeviceScanActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class IADSettingsListAdapter extends BaseAdapter {

	private final Activity context;
	private String[] labels = null;
	private int[] rateValues;
	private String[] rates;
	private SharedPreferences pref;
	private String[] states, substates;
	/**
	 * dataDB and states line up index by index, which lets row 0 use the spinner position for
	 * both.
	 */
	private ArrayList<State> dataDB = null , subActdataDB = null;
	private LayoutInflater inflater = null;
    private MySQLiteHelper dbhelper;
	private ListView parent = null;
	
	/**
	 * stateArrayAdapter is assigned only when row 0 is first created, and row 0's bind step reads
	 * it.
	 */
	ArrayAdapter<String> stateArrayAdapter = null , subStateArrayAdapter = null; 
	
	public IADSettingsListAdapter(Activity context, String[] names) {
		this.context = context;
		this.labels = names;
		this.inflater = context.getLayoutInflater();
		this.pref = PreferenceManager.getDefaultSharedPreferences(context);
		dbhelper = new MySQLiteHelper(context);
		// The option arrays must be filled before the list asks for any row.
		initializeOptionValues();
	}
	
	private ContextThemeWrapper getContext(){
		
		// An Activity is a ContextThemeWrapper, so this simply returns the host activity.
		return context;
	}
	

	
	/**
	 * Any exception while loading, including fewer than two top-level rows for get(1), keeps the
	 * activities that were read; what was not read is an empty list.
	 */
	private void initializeOptionValues() {
		try {
			// top-level activities have parent id 0
			dataDB = dbhelper.getSubActivityDataArray(0);
			states = State.getNames(dataDB);
			
			// The first sub-activity list comes from the second top-level record (index 1), not
			// the first.
			subActdataDB = dbhelper.getSubActivityDataArray(dataDB.get(1).getId());
			substates = State.getNames(subActdataDB);
			
		} catch (Exception e) {
			if (states == null) states = new String[0];
			substates = new String[0];
		}
		
		try {
			// rates.txt holds comma-separated integers. For "25,50,100", rates becomes "25 Hz",
			// "50 Hz", "100 Hz" and rateValues becomes 25, 50, 100.
			String tmp = getStringFromFile("rates.txt");
			if (tmp!= null) {
				String[] tmpStrings = tmp.split(",");
				rates = new String[tmpStrings.length];
				rateValues = new int[tmpStrings.length];
				int ratePos = 0;
				for (String value : tmpStrings) {
					rates[ratePos] = value.concat(" Hz");
					// A value such as " 50", with a space, makes parseInt throw, which sends the
					// code to the resource fallback.
					rateValues[ratePos++] = Integer.parseInt(value);
				}
			}
		} catch (Exception e) {
			rates = null;
		}
		// This path runs when the file is missing or could not be read (null) or when parsing
		// failed. The two resource arrays must line up by index, because the rate row reads
		// rateValues at the spinner position.
		if (rates == null) {
			rates = getContext().getResources().getStringArray(R.array.rate_string_array);
			rateValues = getContext().getResources().getIntArray( R.array.rate_value_array);
		}
	}

	private String getStringFromFile(String fileName) {
		File sdcard = Environment.getExternalStorageDirectory();
		StringBuilder text = new StringBuilder();
		BufferedReader br = null;
		try {
			File file = new File(sdcard,fileName);
			br = new BufferedReader(new FileReader(file));
			String line;
			// readLine drops line breaks, so lines are joined directly: "25,50" followed by "100"
			// becomes "25,50100".
			while ((line = br.readLine()) != null) {
				text.append(line);
			}
		} catch (IOException e) {
			// Any IOException, including a missing file, makes the method return null rather than
			// partial text.
			text = null;
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {}	
			}
		}
		return text == null ? null : text.toString();
	}
	
	/**
	 * Each row binds its listeners once, for its own position, so a row is reused only there.
	 */
	@Override
	public int getViewTypeCount() {
		return getCount();
	}

	@Override
	public int getItemViewType(int position) {
		// With the type equal to the position, a recycled row always comes back to the same
		// position.
		return position;
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {
		// Positions 0 to 2 are session rows, and 3 to 5 are device and sensor rows.
		return (position <= 2) ? 
				getSessionSettingsView(position, row, parent) :
				getConnectionSettingsView(position, row, parent);
	}
	
	static class SessionViewHolder {
		public Button Edit;
		public TextView label;
		public Spinner value;
	}

	
	public View getSessionSettingsView(final int position, View row, ViewGroup parent) {

		
		// Labels and listeners are set only when a row is created. The bind step below runs on
		// every call.
		if (row == null) {
			row = inflater.inflate(R.layout.rowlayout, null);
		
			SessionViewHolder holder = new SessionViewHolder();
			
			holder.label = (TextView)row.findViewById(R.id.label);
		
			holder.value = (Spinner)row.findViewById(R.id.value);
			holder.Edit = (Button)row.findViewById(R.id.EditActivity);
			
			
			holder.label.setText(labels[position]);
		
			
			if(position==0)
			{
			  holder.Edit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Intent edit = new Intent(context, IADEditSettingsActivity.class);
					// The edit screen receives the whole array of top-level activity names under
					// "Activity".
					edit.putExtra("Activity", states);
					context.startActivity(edit);
				
				}
					
			  });
			  
			  stateArrayAdapter = new ArrayAdapter<String>(
      					getContext(), android.R.layout.simple_spinner_dropdown_item,states);

      			holder.value.setAdapter(stateArrayAdapter);
      			
				holder.value.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int pos, long id) {
                        
                        
					    // The chosen name is stored first. Then the sub-activities of the record
					    // at the same index in dataDB are loaded, and notifyDataSetChanged rebinds
					    // every row so that row 1 builds its adapter from the new substates.
					    setState(states[pos]);
					    subActdataDB = dbhelper.getSubActivityDataArray(dataDB.get(pos).getId());
					    substates = State.getNames(subActdataDB);
						// pos has the index position of the selected item
						notifyDataSetChanged();	//Redraw listview
                     					
					}
					
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						
					}
				});
			}
			else if(position ==1)
			{	
				// Row 1 sets its spinner adapter in the bind step instead, because substates
				// changes whenever an activity is chosen.
				holder.Edit.setVisibility(View.INVISIBLE);
				
				holder.Edit.setOnClickListener(new View.OnClickListener(){
					
					@Override
					public void onClick(View v) {
						
					}
					
				});
				
				
				 holder.value.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int pos, long id) {

							if (substates != null && substates.length > 0) {
								setSubActState(substates[pos]);
							}

						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {

						}
					});
			}
			
			else if(position==2) {
				
				holder.Edit.setVisibility(View.INVISIBLE);
				ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
						getContext(), android.R.layout.simple_spinner_dropdown_item,rates);

				holder.value.setAdapter(spinnerArrayAdapter);
				holder.value.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int pos, long id) {

						// rates and rateValues share indexes, so this stores the number behind the
						// label the user picked.
						setRate(rateValues[pos]);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
			}

			
			row.setTag(holder);
		}

		
		SessionViewHolder holder = (SessionViewHolder) row.getTag();
		if(position ==0) {
		    String state = pref.getString(IADSettingsActivity.PREF_SESS_STATE, "");
			// getPosition returns -1 when the stored name is not in the current list.
			holder.value.setSelection(stateArrayAdapter.getPosition(state), true);
		}
		else if(position == 1) {
			
					// A new adapter is built on every bind, so row 1 always shows the current
					// substates.
					subStateArrayAdapter = new ArrayAdapter<String>(
      					getContext(), android.R.layout.simple_spinner_dropdown_item,substates);

      			holder.value.setAdapter(subStateArrayAdapter);
      			String value = pref.getString(IADSettingsActivity.PREF_SESS_SUB_ACT, "");
      			holder.value.setSelection(subStateArrayAdapter.getPosition(value), true);
		}
		else if( position == 2) {
			// If the stored rate matches no entry, the loop selects nothing and the spinner keeps
			// its current choice. A stored 50 with rateValues 25, 50, 100 selects index 1.
			int value = pref.getInt(IADSettingsActivity.PREF_SESS_RATE, 0);
			for (int i = 0; i < rateValues.length; i++) {
				if (rateValues[i] == value) {
					holder.value.setSelection(i, true);
					break;
				}
			}
		}
		
		return row;
	}

	static class ConnectionViewHolder {
		 public TextView label;
		 public ToggleButton tbutton;
		 public Button sbutton;
		 public TextView address;
	}

	
	public View getConnectionSettingsView(int position, View row, ViewGroup parent) {

		if (row == null) {
			row = inflater.inflate(R.layout.connection_settings_row, null);
			ConnectionViewHolder holder = new ConnectionViewHolder();
			holder.tbutton = (ToggleButton)row.findViewById(R.id.toggleb);
			holder.label = (TextView)row.findViewById(R.id.label);
	        holder.sbutton = (Button)row.findViewById(R.id.sbutton);
			holder.address = (TextView)row.findViewById(R.id.label_address);
			holder.label.setText(labels[position]);
			holder.sbutton.setText("Scan ");

			if (position == 3) {
				holder.tbutton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								setIADEnabled(isChecked);
							}
						});
					
				holder.sbutton.setOnClickListener(new View.OnClickListener(){
						public void onClick(View v) {
							
							Intent i = new Intent(context, DeviceScanActivity.class);
							i.putExtra(IADSettingsActivity.SCAN_V4_DEVICE, true);
							// The scan result is returned to the host activity with request code
							// 0.
							context.startActivityForResult(i, 0);
						}
						
					
				 });
			}
		
			if( position == 4) {
				holder.tbutton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
						
						setBH3Enabled(isChecked);
					}
				});	
				// Row 4 relabels the scan button so that it opens the BH3 options screen instead.
				holder.sbutton.setText("Edit >");
				
				holder.sbutton.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						
						Intent bh3options = new Intent(context, BH3OptionsActivity.class);
						context.startActivity(bh3options);
					}
					 
					
				});
			}
			if( position == 5 ) {
				
				// The sensor row has only a toggle, with no button and no address.
				holder.sbutton.setVisibility(View.INVISIBLE);
				holder.tbutton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
			
						setSensorEnabled(isChecked);
					}
				});
			}
			
			row.setTag(holder);
		}

		ConnectionViewHolder holder = (ConnectionViewHolder) row.getTag();

	   
		if (position == 3) {
			
			String addr = pref.getString(IADSettingsActivity.PREF_IAD_DEV_ADDR, null);
			boolean enabled = pref.getBoolean(IADSettingsActivity.PREF_IAD_ENABLED, false);
			
			// If setChecked changes the state, the listener fires and writes back the same stored
			// value.
			holder.tbutton.setChecked(enabled);
			holder.address.setText(addr);
		}				
		if (position == 4) {
			String addr = pref.getString(IADSettingsActivity.PREF_BH3_DEV_ADDR, null);
			boolean enabled = pref.getBoolean(IADSettingsActivity.PREF_BH3_ENABLED, false);
			holder.tbutton.setChecked(enabled);
			holder.address.setText(addr);
		}
		if (position == 5) {
			boolean enabled = pref.getBoolean(IADSettingsActivity.PREF_SENSOR_ENABLED, false);
			holder.tbutton.setChecked(enabled);
		}

		return row;
	}

	@Override
	public int getCount() {
		// The count is fixed at six, which matches the labels that IADSettingsActivity passes in.
		return 6;
	}

	@Override
	public Object getItem(int position) {
	
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
    private void setSubActState(String subActstate)
    {
    	// commit writes the value right away, and each setter makes one commit.
    	pref.edit().putString(IADSettingsActivity.PREF_SESS_SUB_ACT, subActstate).commit();
    }

	private void setState(String newState) {
		pref.edit().putString(IADSettingsActivity.PREF_SESS_STATE, newState).commit();
	}

	private void setRate(int newRate) {
		pref.edit().putInt(IADSettingsActivity.PREF_SESS_RATE, newRate).commit();
	}


	private void setIADEnabled(Boolean value) {
		pref.edit().putBoolean(IADSettingsActivity.PREF_IAD_ENABLED, value).commit();
	}

	private void setBH3Enabled(Boolean value) {
		pref.edit().putBoolean(IADSettingsActivity.PREF_BH3_ENABLED, value).commit();
	}
	
	private void setSensorEnabled(Boolean value) {
		pref.edit().putBoolean(IADSettingsActivity.PREF_SENSOR_ENABLED, value).commit();
	}

	public ListView getParent() {
		return parent;
	}

	public void setParent(ListView parent) {
		this.parent = parent;
	}

	
}
