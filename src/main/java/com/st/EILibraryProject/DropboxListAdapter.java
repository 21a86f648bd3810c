/*
 * Backs the Dropbox folder list while holding no entries of its own. Count, items and row content
 * read the activity's current entry list at call time, so invalidating the list views after a
 * folder load shows the new folder. Each row shows the entry name with a folder or file icon, both
 * decoded once in the constructor. isEnabled returns true only for folder rows.
 */
package com.st.EILibraryProject;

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

import com.dropbox.client2.DropboxAPI;

import java.util.ArrayList;

public class DropboxListAdapter extends BaseAdapter {

  private LayoutInflater mInflater ;
  private Context context = null;
  Bitmap folder = null;
  Bitmap file = null;
  private DropboxActivity activity;
  ArrayList<DropboxAPI.Entry> array = null;

  
  public DropboxListAdapter(DropboxActivity act,Context cxt,ArrayList<DropboxAPI.Entry> list){

	  
    this.context = cxt;
    mInflater = LayoutInflater.from(this.context); 
    // Both icons are decoded once and the same bitmaps are shared by every row.
    this.folder = BitmapFactory.decodeResource(context.getResources(), R.drawable.folder_icon);
    this.file = BitmapFactory.decodeResource(context.getResources(), R.drawable.file_icon);
   
    this.activity = act;
  }
  
  public int getCount()
  {
    // Zero until the activity's first folder load has filled its entries.
    return activity.getDropboxContentCount();
  }

  public Object getItem(int position)
  {
    return activity.getDropboxContentItem(position);
  }

  public long getItemId(int position)
  {
    return position;
  }

  public boolean areAllItemsEnabled()
  {
    return true;
  }

  public boolean isEnabled(int position)
  {
	  // Only folder entries return true, so file rows are disabled in the ListView.
	  return activity.getDropboxContentArray().get(position).isDir;
  }
  
  /*××××× View item content ×××××*/
  public View getView(int position, View convertView, ViewGroup parent)
  {
    ViewHolder holder;
    
    // Only a new row is inflated; a recycled one reuses the holder stored in its tag.
    if(convertView == null)
    {
      convertView = mInflater.inflate(R.layout.dropbox_item, null);
      holder = new ViewHolder();
      holder.name = (TextView) convertView.findViewById(R.id.dropbox_item_name);
      holder.icon = (ImageView) convertView.findViewById(R.id.dropbox_item_icon);
      convertView.setTag(holder);
    }
    else
    {
      holder = (ViewHolder) convertView.getTag();     
    }
    // Rows at or past the current count keep whatever text and icon they showed before.
    if(position < getCount()) {
    	  
        holder.name.setText(activity.getDropboxContentArray().get(position).fileName());
        holder.name.setTextColor(Color.BLACK);
        holder.name.setTextSize(15);
        convertView.setMinimumHeight(80);
        // Folders get the folder bitmap and files the file bitmap.
        if(activity.getDropboxContentArray().get(position).isDir)
        	holder.icon.setImageBitmap(folder); 
        else
    	  holder.icon.setImageBitmap(file);
	      holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }
    
    return convertView;
  }
  public class ViewHolder
  {
    TextView name;
    ImageView icon; 
  }
}
