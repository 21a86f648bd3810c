/*
 * Feeds list cells from the model of the owning ISCrudList, with each cell showing one field of
 * its record. Count and items are read from the model's data array on every call, so storing a new
 * array in the model and invalidating the list is enough to show new rows.
 */
package com.pelnotra.picnic.db.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnotra.picnic.components.R;
import com.pelnotra.picnic.db.DataRecord;
import com.pelnotra.picnic.db.model.ISCrudModel;

import java.util.ArrayList;

import org.json.JSONException;

public class ListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ISCrudList parent;
	private ISCrudModel isCrudModel;
	private String[] fields;

	public ListAdapter(Context context,ISCrudList isCrudList,
			ArrayList<DataRecord> dataArray) {

		this.inflater = LayoutInflater.from(context);
		this.parent = isCrudList;
		this.isCrudModel = parent.getCrudModel();
		// The field list is captured once, so later changes to the model's field selection do not
		// reach this adapter.
		fields = isCrudModel.getFieldsArray();
		
	}

	@Override
	public int getCount() {

		return isCrudModel.getDataArray().size();
	}

	@Override
	public Object getItem(int position) {
		return isCrudModel.getDataArray().get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change whenever the rows are reloaded.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled cell reuses the holder stored in its tag instead of looking its views up
		// again.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.dblib_crud_list_cell_layout,
					null);
			holder.dbName = (TextView) convertView
					.findViewById(R.id.dblib_name);
			holder.detail1 = (TextView) convertView
					.findViewById(R.id.dblib_detailView1);
			holder.detail2 = (TextView) convertView
					.findViewById(R.id.dblib_detailView2);
			holder.itemImage = (ImageView) convertView
					.findViewById(R.id.dblib_item_image);
			
			convertView.setTag(holder);
		}

		else {
			holder = (ViewHolder) convertView.getTag();
		}
		String value = null;
		try {
			// Shows the second selected field, so at least two fields must be selected; with
			// fields {"code", "name"} the cell shows the name.
			value = isCrudModel.getDataArray().get(position).get(fields[1]).toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		holder.dbName.setText(value);
		// The image view is hidden for every cell.
		holder.itemImage.setVisibility(View.GONE);
		return convertView;
	}
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	public static class ViewHolder {
		TextView dbName;
		TextView detail1;
		TextView detail2;
		ImageView itemImage;
	}
}
