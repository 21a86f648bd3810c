/*
 * Lists the records stored under one parent ID and opens CRUDActivity to add to them. The parent
 * ID comes from extra "Activity": 0 means the top-level Activities list, and any other value shows
 * sub-activities titled with extra "SubName". onCreate creates the MySQLiteHelper and hands it to
 * CRUDActivity before the Add button can open that screen. refreshUI reloads the rows from the
 * database and sets a new IADEditSettingsActivityAdapter. It runs in onCreate and again in
 * onResume, so on first start the list loads twice, and records added on the CRUD screen show up
 * on return.
 */
package com.pelnotra.smartbluetooth;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class IADEditSettingsActivity extends Activity {

	private ArrayList<State> subActdataDB;
	private ListView listedit;
	private MySQLiteHelper dbhelper;
	private ListAdapter EditListAdapter;
	private TextView ActivityView;
	private int IDfromAct, AddPosition;
	private Intent startIntent;
	private Button Addrow;
	private String SubActName;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.editactivity);

		listedit = (ListView) findViewById(R.id.editList);
		ActivityView = (TextView) findViewById(R.id.editTextview);
		Addrow = (Button) findViewById(R.id.addSubactivity);
		// CRUDActivity writes through this helper too.
		dbhelper = new MySQLiteHelper(this);
		CRUDActivity.setDbHelper(dbhelper);
		startIntent = getIntent();
		
		/*
		 * To get IDfromAct -
		 * Get the ID from Activity to get the sub-activity records
		 */
		IDfromAct = startIntent.getIntExtra("Activity", 0);
		// Passed on to CRUDActivity as PositionToAdd.
		AddPosition = startIntent.getIntExtra("AddPosition", 0);
		SubActName = startIntent.getStringExtra("SubName");
		AddButtonlistener();
		refreshUI();
	}

	private void AddButtonlistener() {

		if (IDfromAct == 0) {
			ActivityView.setText("Activities");
		} else {
			ActivityView.setText("Sub-Activities of " + SubActName);
		}

		Addrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(IADEditSettingsActivity.this,
						CRUDActivity.class);
				// Add=3 matches the add-mode test in CRUDActivity, and IDfromAct goes under
				// UpdateID, which CRUDActivity puts into the new State.
				i.putExtra("Add", 3);// ADD Activity Intent extra
				i.putExtra("UpdateID", IDfromAct);
				i.putExtra("PositionToAdd", AddPosition);
				// The screen is started without asking for a result, so the refresh on return
				// comes from onResume.
				startActivity(i);
			}

		});
		listedit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		ActionBar actionBar = getActionBar();
		// Shows the up arrow, handled as android.R.id.home below.
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshUI();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	private void refreshUI() {
		// A new adapter is built on each refresh, so the list always matches what the database
		// holds for IDfromAct.
		subActdataDB = dbhelper.getSubActivityDataArray(IDfromAct);
		EditListAdapter = new IADEditSettingsActivityAdapter(
				IADEditSettingsActivity.this, subActdataDB);
		listedit.setAdapter(EditListAdapter);

	}
}
