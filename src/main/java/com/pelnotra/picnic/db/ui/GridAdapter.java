/*
 * Feeds grid cells from the rows held by the parent fragment's model. Each cell shows the second
 * selected field of its row. Cell views are reused through a ViewHolder tag. The class also has
 * two text helpers: one finds where a message is cut, the other capitalizes each word.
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

public class GridAdapter extends BaseAdapter {
	
	private Context context;
	private LayoutInflater mInflater;
	private ISCrud parent;
	private ISCrudModel isCrudModel;
	private String[] fields;
	
	/**
	 * The dataArray argument is not kept; count and items are read from the model on each call,
	 * while fields is read only once, here.
	 */
	public GridAdapter(Context ctx,ISCrud isCrudList,ArrayList<DataRecord> dataArray){
		context=ctx;
		mInflater=LayoutInflater.from(context);
		parent = isCrudList;
		isCrudModel = parent.getCrudModel();
		fields=isCrudModel.getFieldsArray();
	}
	
	public int getCount() {
		return isCrudModel.getDataArray().size();
	}
	
	public DataRecord getItem(int position) {
		return isCrudModel.getDataArray().get(position);
	}
	
	public long getItemId(int position) {
		// The position is used as the id, so ids change whenever the model's list changes.
		return position;
	}
	
	static class ViewHolder {
		ImageView image;
		TextView txtName;
	}
	
	public View getView(int position, View convertView, ViewGroup viewParent) {
		final ViewHolder holder;
		// A new view is inflated only when none is offered for reuse; a reused view already
		// carries its holder as a tag.
		if(convertView == null){	    
			convertView = mInflater.inflate(R.layout.dblib_crud_grid_cell_layout, null);  		    		   
			holder = new ViewHolder();
			 holder.image=(ImageView)convertView.findViewById(R.id.dblib_item_image);
			 holder.txtName = (TextView) convertView.findViewById(R.id.dblib_itemname);
			 convertView.setTag(holder);
		}else{
			 holder = (ViewHolder) convertView.getTag();
		}
		
		String value = null;
		try {
			// Uses fields[1], so the selected fields need at least two entries. If the key is
			// missing, value stays null and the cell shows empty text.
			value = isCrudModel.getDataArray().get(position).get(fields[1]).toString();
		} catch (JSONException e) {
			e.printStackTrace();		
		}

		holder.txtName.setText(value);
		return convertView;
	}
	
	/**
	 * The newline position wins when both are present: for "Ab.\ncd" the full stop is at 2 and the
	 * newline at 3, so it returns 3; with neither present it returns 12.
	 */
	public int getLastIndex(String msg) {
		int newline = msg.indexOf("\n");
		int fullstop = msg.indexOf(".");
		int lastIndex;
		 if (newline == -1 && fullstop == -1)
			 lastIndex = 12;
		 else if (newline == -1)
			 lastIndex = fullstop;
		 else
			 lastIndex = newline;
		return lastIndex;		
	}
	
	/**
	 * "hELLO world" becomes "Hello World". Splitting is on single whitespace characters, so a
	 * double space yields an empty word; its charAt(0) throws, is caught, and the text built so
	 * far is returned.
	 */
	public String convertText(String str) {
		StringBuilder result = new StringBuilder(str.length());
		String[] words = str.split("\\s");
		try {
			for (int i = 0, l = words.length; i < l; ++i) {
				if (i > 0)
					result.append(" ");
				result.append(Character.toUpperCase(words[i].charAt(0)))
						.append(words[i].substring(1).toLowerCase());
			}
		} catch (StringIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		return result.toString();
	}
}
