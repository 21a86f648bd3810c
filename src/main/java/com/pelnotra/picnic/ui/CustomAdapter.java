/*
 * Feeds a ListView two-line rows from two parallel arrays. The titles set the row count and each
 * row's item, and the descriptions fill the second line where one exists.
 */
package com.pelnotra.picnic.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Titles with their descriptions beneath, one row each.
 */
public class CustomAdapter extends BaseAdapter {

	private Context context;
	private String[] titles;
	private String[] descriptions;

	public CustomAdapter(Context context, String[] titles, String[] descriptions) {
		this.context = context;
		this.titles = titles;
		this.descriptions = descriptions;
	}

	@Override
	public int getCount() {
		// The titles array alone sets the count, so it must not be null.
		return titles.length;
	}

	@Override
	public Object getItem(int position) {
		return titles[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused and both of its lines are overwritten below. With titles
		// {"A","B"} and descriptions {"a"}, row 1 gets an empty second line rather than an index
		// error.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(titles[position]);
		((TextView) convertView.findViewById(android.R.id.text2)).setText(descriptions != null && position < descriptions.length ? descriptions[position] : "");
		return convertView;
	}
}
