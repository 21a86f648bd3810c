/*
 * Builds the four rows of the BH3 options list and keeps each row's toggle in step with the
 * default SharedPreferences. Row 0 has a Scan button that starts DeviceScanActivity for a result
 * on the owning Activity. Rows 1 to 3 have toggles that write booleans under ECG_ENABLE,
 * BREATHING_ENABLE and ACC_ENABLE. A row is inflated and wired once, and on every later getView
 * call its toggle is set again from the stored value.
 */
package com.pelnotra.smartbluetooth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pelnotra.bluetooth.DeviceScanActivity;

public class BH3OptionsListAdapter extends BaseAdapter {

	private SharedPreferences pref;
	private Activity context;
	private String[] bh3namesval;
	
	public BH3OptionsListAdapter(Activity bh3OptionsActivity, String[] bh3names) {
		context =  bh3OptionsActivity;
		bh3namesval = bh3names;
		pref = PreferenceManager.getDefaultSharedPreferences(context);
	}

	@Override
	public int getCount() {
		// The count is fixed at 4 and does not come from the array, so bh3namesval needs at least
		// four entries or the label lookup throws ArrayIndexOutOfBoundsException.
		return 4;
	}

	@Override
	public Object getItem(int arg0) {
		// Rows are not backed by data items, so getItem returns null and getItemId returns 0.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	/**
	 * Each row is bound once, for its own position, so a row is reused only there.
	 */
	@Override
	public int getViewTypeCount() {
		return getCount();
	}

	@Override
	public int getItemViewType(int position) {
		// Each position is its own view type, so position 2 reuses only a view built for position
		// 2, with the right listener already attached.
		return position;
	}

	@Override
	public View getView(int position, View convertview, ViewGroup parent) {
		bh3ViewHolder holder;

		View rowview = convertview;
		
			// Inflating, labelling and listener wiring run only for a new view; a recycled view
			// keeps what it got when it was first built.
			if(rowview == null)
		{
			holder = new bh3ViewHolder();
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowview = inflater.inflate(R.layout.bh3optionrow, null);
			holder.bh3optionLabel = (TextView) rowview
					.findViewById(R.id.labelbh3option);
			holder.enabledisable = (ToggleButton) rowview
					.findViewById(R.id.togglebhoption);
			holder.scanbtn = (Button) rowview.findViewById(R.id.scanbutton);
			holder.bh3optionLabel.setText(bh3namesval[position]);

			// The Scan row hides its toggle but keeps its layout space, because INVISIBLE does not
			// collapse the view.
			if (position == 0) {
				holder.enabledisable.setVisibility(View.INVISIBLE);
				holder.scanbtn.setText("Scan");

				holder.scanbtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent i = new Intent(context,
								DeviceScanActivity.class);
						// Passes false under SCAN_V4_DEVICE and uses request code 0, so the result
						// comes back through the hosting Activity's onActivityResult.
						i.putExtra(BH3OptionsActivity.SCAN_V4_DEVICE, false);
						context.startActivityForResult(i, 0);
					}
				});

			}

			else if (position == 1) {
				// Only this row makes the toggle visible explicitly; rows 2 and 3 use the layout's
				// default visibility.
				holder.enabledisable.setVisibility(View.VISIBLE);
				holder.scanbtn.setVisibility(View.INVISIBLE);
				holder.enabledisable
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {

								setECGEnabled(isChecked);
							}
						});
			} else if (position == 2) {
				holder.scanbtn.setVisibility(View.INVISIBLE);
				holder.enabledisable
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								setBREATHINGEnabled(isChecked);
							}
						});
			} else if (position == 3) {
				holder.scanbtn.setVisibility(View.INVISIBLE);
				holder.enabledisable
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								setACCEnabled(isChecked);
							}
						});
			}

			rowview.setTag(holder);
			
		}
			// Both new and recycled views get their holder from the tag, so the code below works
			// the same for either.
			holder = (bh3ViewHolder) rowview.getTag();
		// The toggle is set on every bind so it shows the stored value. setChecked fires the
		// listener attached above only if the state changes, and that listener writes back the
		// value just read.
		if (position == 1) {
			boolean checkEcg = pref.getBoolean(BH3OptionsActivity.ECG_ENABLE, false);
			holder.enabledisable.setChecked(checkEcg);
		}
		if (position == 2) {
			boolean checkBreathing = pref.getBoolean(BH3OptionsActivity.BREATHING_ENABLE, false);
			holder.enabledisable.setChecked(checkBreathing);
		}
		if (position == 3) {
			boolean checkAcc = pref.getBoolean(BH3OptionsActivity.ACC_ENABLE, false);
			holder.enabledisable.setChecked(checkAcc);
		}
		return rowview;
	}

	static class bh3ViewHolder {
		public TextView bh3optionLabel, bh3optionLabelAddress;
		public ToggleButton enabledisable;
		public Button scanbtn;
	}
	
	/**
	 * commit() writes to storage synchronously before it returns, on the thread that calls it,
	 * which here is the UI thread.
	 */
	private void setECGEnabled(Boolean value) {
		pref.edit().putBoolean(BH3OptionsActivity.ECG_ENABLE, value).commit();
	}

	private void setBREATHINGEnabled(Boolean value) {
		pref.edit().putBoolean(BH3OptionsActivity.BREATHING_ENABLE, value)
				.commit();
	}

	private void setACCEnabled(Boolean value) {
		pref.edit().putBoolean(BH3OptionsActivity.ACC_ENABLE, value).commit();
	}

}
