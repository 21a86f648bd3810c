/*
 * Feeds DropboxActivity's folder listing to a ListView, one row per entry with a name and a folder
 * or file icon. It stores no rows of its own: count, items and enabled state are read from the
 * activity on each call, so a new folder load shows once the list is invalidated. Only folder rows
 * are enabled, so taps reach the activity's handler just for folders.
 */
package com.pelnotra.picnic.sharing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dropbox.client2.DropboxAPI.Entry;
import com.pelnotra.picnic.components.R;

import java.util.ArrayList;

public class DropboxListAdapter extends BaseAdapter {
	ArrayList<Entry> array = null;
	private LayoutInflater mInflater;
	private Context context;
	private DropboxActivity activity;
	Bitmap folder;
	Bitmap file;
	/**
	 * The list argument is not stored; the two icons are decoded once here and shared by every
	 * row.
	 */
	public DropboxListAdapter(DropboxActivity act,Context cxt, ArrayList<Entry> list){
		 context = cxt;
		 mInflater = LayoutInflater.from(context);
		 folder = BitmapFactory.decodeResource(context.getResources(), R.drawable.folder_icon);
	     file = BitmapFactory.decodeResource(context.getResources(), R.drawable.file_icon);
	     activity = act;
	}
	public int getCount() {
		return activity.getDropboxContentCount();
	}

	public Object getItem(int pos) {
		return activity.getDropboxContentItem(pos);
	}

	public long getItemId(int pos) {
		return pos;
	}
	public boolean areAllItemsEnabled() 
	{
	    return true;
	}
	public boolean isEnabled(int position) 
	{
	    // File rows are disabled so tapping them does nothing; position must lie within the
	    // activity's list.
	    return activity.getDropboxContentArray().get(position).isDir;
	}

	public View getView(int pos, View view, ViewGroup parent) {
	    ViewHolder holder;
	      // A recycled row already carries its ViewHolder in its tag, so findViewById runs only
	      // for newly inflated rows.
	      if (view == null) {
	       view = mInflater.inflate(R.layout.dropbox_item, null);
	       holder = new ViewHolder();
	       holder.name = (TextView) view.findViewById(R.id.dropbox_item_name);
	       holder.icon = (ImageView) view.findViewById(R.id.dropbox_item_icon);
	       
	       
	           view.setTag(holder);
	      } else {
	       holder = (ViewHolder) view.getTag();
	      }
	      // Rows at or past the count keep whatever the recycled view showed.
	      if (pos < getCount()) {
	    	  holder.name.setText(activity.getDropboxContentArray().get(pos).fileName()); 
	    	  holder.name.setTextColor(Color.BLACK);
	    	  holder.name.setTextSize(15);
	    	  view.setMinimumHeight(80);
	    	  if(activity.getDropboxContentArray().get(pos).isDir){
	    		  holder.icon.setImageBitmap(folder);
	    	  }else{
	    		  holder.icon.setImageBitmap(file);
	    	  }
	    	  holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
	      }
	      return view;
	}
	public class ViewHolder {
	    TextView name;
	    ImageView icon;
	}

	
	
}
