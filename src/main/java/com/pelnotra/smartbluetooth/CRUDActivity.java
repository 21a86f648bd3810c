/*
 * Form screen that adds or renames a single record through the static MySQLiteHelper it shares.
 * The intent picks the mode: extra "Add" equal to 3 builds a new State from PositionToAdd, the
 * typed name and UpdateID and passes it to AddToActivityTable. Extra "Edit" equal to 4 loads the
 * record with UpdateID, fills the field with its name and saves through Update_Record. In both
 * modes an empty name shows a toast and keeps the screen open, while Save and Cancel both leave
 * through onBackPressed.
 */
package com.pelnotra.smartbluetooth;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class CRUDActivity extends Activity {
	private Button Save, Cancel;
	private String Name;
	private EditText GetNameValue;
	private int AddActivity, UpdateID, EditActivity;
	private int positiontoAdd = 0;
	/**
	 * Static, and set through setDbHelper by IADEditSettingsActivity, which opens this screen.
	 */
	private static MySQLiteHelper dbHelper;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.curd);
		Save = (Button) findViewById(R.id.buttonok);
		Cancel = (Button) findViewById(R.id.buttoncancel);
		GetNameValue = (EditText) findViewById(R.id.getValue);
		Intent GetIntent = getIntent();
		// Missing extras default to 0, so when neither Add=3 nor Edit=4 is given, Save and Cancel
		// get no listeners and do nothing.
		AddActivity = GetIntent.getIntExtra("Add", 0);
		EditActivity = GetIntent.getIntExtra("Edit", 0);
		UpdateID = GetIntent.getIntExtra("UpdateID", 0);
		positiontoAdd = GetIntent.getIntExtra("PositionToAdd", 0);
		ButtonListener();
	}

	private void ButtonListener() {
		
		// Add mode is checked first, so if both extras match, add mode wins.
		if (AddActivity == 3) {
			Save.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Name = GetNameValue.getText().toString();
					if (Name.equals("")) {
						Toast.makeText(getBaseContext(), "Enter Name",
								Toast.LENGTH_SHORT).show();
					} else {
						// In add mode, UpdateID holds the IDfromAct that IADEditSettingsActivity
						// sent, for example 0 when adding from the top-level list.
						State addstate = new State(positiontoAdd, Name,
								UpdateID);
						dbHelper.AddToActivityTable(addstate);
						
						onBackPressed();
					}
				}
			});
			Cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {					
					onBackPressed();
				}
			});
		} else if (EditActivity == 4) {
			Save.setText("Update");
			// The record is loaded once, when the screen is built. The "" + prefix turns a null
			// name into the text "null".
			State CurrentState = dbHelper.Get_single_Record(UpdateID);
			GetNameValue.setText("" + CurrentState.getName());
			Save.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String UpdatedValue = GetNameValue.getText().toString();
					if (UpdatedValue.equals("")) {
						Toast.makeText(getBaseContext(), "Enter Name",
								Toast.LENGTH_SHORT).show();
					} else {
						// The two-argument State carries only the record ID and the new name for
						// Update_Record.
						State Updateval = new State(UpdateID, UpdatedValue);
						dbHelper.Update_Record(Updateval);
						onBackPressed();
					}
				}
			});
			Cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {					
					onBackPressed();
				}
			});
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		ActionBar actionBar = getActionBar();
		// Shows the up arrow, which onOptionsItemSelected handles as android.R.id.home.
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onResume() {
		
		super.onResume();
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		// The up arrow behaves the same as Back.
		case android.R.id.home:
			onBackPressed();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	public static MySQLiteHelper getDbHelper() {
		return dbHelper;
	}
	public static void setDbHelper(MySQLiteHelper dbHelpers) {
		CRUDActivity.dbHelper = dbHelpers;
	}
}
