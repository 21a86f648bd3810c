/*
 * Adapter for a list of State records in which each row shows the record's name on a button and a
 * spinner of actions. Clicking the name opens the spinner. Choosing an entry opens CRUDActivity to
 * edit the record, deletes it through MySQLiteHelper and restarts the host activity, or opens
 * IADEditSettingsActivity for that record. The spinner's entries come from one of two string
 * arrays, chosen by whether the record's parent id is 0.
 */
package com.pelnotra.smartbluetooth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Spinner;

import java.util.ArrayList;

public class IADEditSettingsActivityAdapter extends BaseAdapter {

	private Activity context;
	private ArrayList<State> ListActivity;
	private ArrayAdapter<String> spinnerArrayAdapter;
	private MySQLiteHelper dbhelper;
	private State currentState;
	
	
	public IADEditSettingsActivityAdapter (Activity editActivity, ArrayList<State> Activities)
	{
		// The list is kept by reference, so changes the caller makes to it show up on the next
		// getView.
		this.ListActivity = Activities;
		this.context = editActivity;
		// Only the delete action uses this helper.
		dbhelper = new MySQLiteHelper(context);
	}
	
	@Override
	public int getCount() {
		return ListActivity.size();
	}

	@Override
	public Object getItem(int position) {
		return ListActivity.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are the records' database ids, not their list positions.
		return ListActivity.get(position).getId();
	}
	

	static class EditViewHolder{
		Button ActivityName;
		Spinner options;
		Button Delete;
		Button Edit;
	}
	
	
	@Override
	public View getView(final int position, View row, ViewGroup parent) {
		
		
		final EditViewHolder holder;
		
		// currentState is shared by all rows and overwritten on every call. The listeners below
		// use rowState, which is captured per call, so each one keeps its own row.
		currentState = ListActivity.get(position);
		
		// A recycled row already has its holder in its tag, so only a new row is inflated and
		// looked up.
		if ( row == null )
		{
		   holder = new EditViewHolder();
		   
		   LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		   row = inflater.inflate(R.layout.editlistrow, null);
		   
		   holder.options = ((Spinner)row.findViewById(R.id.options));
		   holder.ActivityName = ((Button)row.findViewById(R.id.Activityname));

		   row.setTag(holder);
		}
		else
		{

		   holder = (EditViewHolder)row.getTag();
		}
		
			holder.ActivityName.setText(currentState.getName());
			// The listener is set again on every bind, so a reused row's button opens this row's
			// spinner.
			holder.ActivityName.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					holder.options.performClick();
					
				}
			});
		
			String[] options = context.getResources().getStringArray(R.array.options);
			String[] optionstwo = context.getResources().getStringArray(R.array.Twooptions);

			
			
			final State rowState = ListActivity.get(position);
				
			int ParentID = rowState.getParent();
			
				// A record with parent 0 gets the R.array.options entries, and any other record
				// gets R.array.Twooptions. A new adapter is built on every bind and overwrites the
				// shared field.
				if(ParentID==0)
				{
					spinnerArrayAdapter = new ArrayAdapter<String>(context, R.layout.cspinner, options);

				}
				else
				{
					spinnerArrayAdapter = new ArrayAdapter<String>(context,R.layout.cspinner, optionstwo);

				}
				
				
				holder.options.setAdapter(spinnerArrayAdapter);
						
				holder.options.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
											int pos, long id) {
						int rowID = rowState.getId();
						final String SubActName = rowState.getName();
			
						
																						
						// Entry 0 does nothing, so the first entry acts as a resting choice.
						if(pos==0)
						{	}
						//CASE 2 - EDIT
						else if (pos==1)
						{       
                               
                               Intent editIntent = new Intent(context,CRUDActivity.class);
                               // The value 4 under "Edit" and the row's database id under
                               // "UpdateID" are what CRUDActivity receives.
                               editIntent.putExtra("Edit",4);
                               editIntent.putExtra("UpdateID", rowID);
                               context.startActivity(editIntent);
								
						}
						//CASE 3 - DELETE
						else if (pos == 2)
						{
								
								dbhelper.deleterecord(rowID);
								// Restarting the activity with its own intent rebuilds the screen
								// after the delete.
								Intent i = context.getIntent();
								context.finish();
								context.startActivity(i);
						}
						else if(pos==3)
						{
							Intent newIntent = new Intent (context,IADEditSettingsActivity.class);
							// The new screen gets the record's id, its list position and its name.
							newIntent.putExtra("Activity", rowID);
							newIntent.putExtra("AddPosition", position);
							newIntent.putExtra("SubName", SubActName);
							
							context.startActivity(newIntent);
							
						}
							
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
						
					}
});	
				
				
				return row;
			
	}
	
	
}
