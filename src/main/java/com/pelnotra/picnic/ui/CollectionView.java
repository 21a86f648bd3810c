package com.pelnotra.picnic.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * LinearLayout that hosts a single list, spinner or grid. One of the initialize methods must run
 * before setData or setAdapter, because adapterView is null until then.
 */
public class CollectionView extends LinearLayout {

	public enum CollectionViewType {
		CollectionViewTypeList, CollectionViewTypeSpinner, CollectionViewTypeGrid
	}/*
	 * Based on the collection type the layout handles the following cases. 1.
	 * Based on the data a spinner is created 2. Based on the data list view is
	 * created 3. Based on the data grid view is created
	 */

	enum CollectionViewAdapterType {
		/**
		 * Chosen in setData: Simple when there are no descriptions, otherwise Detailed. Nothing
		 * here selects Custom.
		 */
		CVAdapterTypeSimple, CVAdapterTypeDetailed, CVAdapterTypeCustom
	}/*
	 * Based on the adaptetTYPE The type of data adapter is decided. The data
	 * adapter data populates A simple adapter that contains a single string
	 * data. Or the detailed adapter that contains both title and description or
	 * a custom adapter that can be customized by mixing other views.
	 */

	public interface CollectionViewDelegate {
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id);
	}

	private AdapterView<BaseAdapter> adapterView;
	private BaseAdapter adapter;
	private CollectionBuilder builder;
	private CollectionViewType viewType;
	private CollectionViewAdapterType adapterType;
	private CollectionViewDelegate delegate;

	public CollectionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The builder keeps this view as parent and inflates into it.
		builder = new CollectionBuilder(this);
	}

	public CollectionViewDelegate getDelegate() {
		return delegate;
	}

	public void setDelegate(CollectionViewDelegate delegate) {
		this.delegate = delegate;
	}

	public BaseAdapter getAdapter() {
		return adapter;
	}

	public void initializeGridView(String[] strings,
			CollectionViewDelegate delegate) {
		// Initialize gridview with single type of String array
		initialize(CollectionViewType.CollectionViewTypeGrid);
		this.setDelegate(delegate);
		setData(strings, null);
	}

	public void initializeGridView(String[] strings, String[] descs,
			CollectionViewDelegate delegate) {
		// Initialize gridview with two String arrays
		initialize(CollectionViewType.CollectionViewTypeGrid);
		this.setDelegate(delegate);
		setData(strings, descs);
	}

	public void initializeListView(String[] strings,
			CollectionViewDelegate delegate) {
		// Initialize listview with single type of String array
		initialize(CollectionViewType.CollectionViewTypeList);
		this.setDelegate(delegate);
		setData(strings, null);
	}

	public void initializeListView(String[] titles, String[] descs,
			CollectionViewDelegate delegate) {
		// Initialize listview with two String arrays
		initialize(CollectionViewType.CollectionViewTypeList);
		this.setDelegate(delegate);
		setData(titles, descs);

	}

	public void initializeSpinner(String[] strings,
			CollectionViewDelegate delegate) {
		// Initialize spinner with single type of String array
		initialize(CollectionViewType.CollectionViewTypeSpinner);
		this.setDelegate(delegate);
		setData(strings, null);
	}

	
	public void initializeSpinner(String[] titles, String[] descs,
			CollectionViewDelegate delegate) {
		// Initialize spinner with two String arrays
		initialize(CollectionViewType.CollectionViewTypeSpinner);
		this.setDelegate(delegate);
		setData(titles, descs);
	}

	// Private methods
	
	private void initialize(CollectionViewType type) {
		// Based on the type the view is set up
		viewType = type;

		// Every call inflates another layout into this view. The new AdapterView replaces the
		// reference here.
		adapterView = (AdapterView<BaseAdapter>) builder.buildCollection(type);
		// Spinners report selection rather than clicks, so the delegate also hears the selection
		// the spinner makes by itself.
		if (type == CollectionViewType.CollectionViewTypeSpinner) {
			adapterView
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							if (delegate != null) {
								delegate.onItemSelected(parent, view, position,
										id);
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});
		} 
		else if(type == CollectionViewType.CollectionViewTypeList || type == CollectionViewType.CollectionViewTypeGrid)
		{ 
			// Lists and grids report taps. Both paths forward to the same delegate method.
			adapterView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent,
						View view, int position, long id) {
					if (delegate != null) {
						delegate.onItemSelected(parent, view, position,
								id);
					}
					
				}
			});
		}
	}

	public void setData(String[] titles, String[] descriptions) {
		// A null descriptions array means one line per item. Any array, even an empty one, selects
		// the detailed adapter.
		if (descriptions == null) {
			adapterType = CollectionViewAdapterType.CVAdapterTypeSimple;
		} else {
			adapterType = CollectionViewAdapterType.CVAdapterTypeDetailed;
		}

		adapter = builder.getAdapter(viewType, adapterType, titles,
				descriptions);
		// The adapter is null when the builder has no match, which leaves the view empty.
		adapterView.setAdapter(adapter);
	}

	/**
	 * Bypasses the builder. viewType and adapterType keep their previous values.
	 */
	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
		adapterView.setAdapter(adapter);
	}

}
