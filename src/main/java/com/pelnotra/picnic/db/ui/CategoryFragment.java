/*
 * Shows category rows in a grid and reports taps to the hosting activity. The loading constructor
 * runs the query and puts the rows and field names into the shared CategoryCrudModel. onCreateView
 * then builds the grid over that model. A tap or long press turns the row at the tapped position
 * into its primary-key value. A tap passes that value to OnCategorySelectionListener, and a long
 * press passes it with the table name to OnCategoryLongClickListener.
 */
package com.pelnotra.picnic.db.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.pelnotra.picnic.components.R;
import com.pelnotra.picnic.db.DataRecord;
import com.pelnotra.picnic.db.model.CategoryCrudModel;

import java.util.ArrayList;

import org.json.JSONException;

public class CategoryFragment extends ISCrud {

	private OnCategorySelectionListener mListener;
	private OnCategoryLongClickListener mLongClickListener;
	private GridView gridView;
	private GridAdapter gridAdapter;
	private CategoryCrudModel isCrudModel;
	private String tableName;

	public interface OnCategorySelectionListener {
		public void onCategorySelected(String msg);
	}
	
	public interface OnCategoryLongClickListener {
		public void onCategoryLongClicked(String id, String tableName);
	}
	
	public CategoryFragment(){}
	
	/**
	 * Runs before the fragment is attached, so getActivity() is null at this point; that is
	 * harmless because the model ignores its Context. Only this constructor sets tableName; the
	 * empty one leaves it null.
	 */
	public CategoryFragment(String table_name, String[] fields, String selection, String[] selectionArgs, String groupBy, String orderBy) {
		isCrudModel = CategoryCrudModel.getSingleton(getActivity());
		this.tableName = table_name;
		isCrudModel.setSelectedFields(fields);
		ArrayList<DataRecord> list = isCrudModel.listRecords(table_name, fields, selection, selectionArgs, groupBy, orderBy);
		isCrudModel.setDataArray(list);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException unless the activity implements both interfaces; the setters
		// further down can replace these listeners later.
		mListener = (OnCategorySelectionListener) activity;
		mLongClickListener = (OnCategoryLongClickListener) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ActionBar actionbar = getActivity().getActionBar();
		// Fetched again here because the empty constructor never sets isCrudModel, and
		// getContentView needs it.
		isCrudModel = CategoryCrudModel.getSingleton(getActivity());
		View view = LayoutInflater.from(this.getActivity()).inflate(R.layout.dblib_category_fragment_layout, null);
		LinearLayout content_root = (LinearLayout)view.findViewById(R.id.dblib_category_root);
		View contentView = getContentView();
		content_root.addView(contentView);
		actionbar.setTitle("Categories");
		return view;
	}

	public View getContentView() {

		View view = LayoutInflater.from(this.getActivity()).inflate(R.layout.dblib_crud_grid_layout, null);
		gridView = (GridView) view.findViewById(R.id.dblib_gridView);
		// The adapter reads rows through the model on every call, so the list given here only
		// matters when it is built.
		gridAdapter = new GridAdapter(getActivity(), this, isCrudModel.getDataArray());
		gridView.setAdapter(gridAdapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				String id = null;
				// pos indexes the same data array that GridAdapter draws, because both read
				// getDataArray on the singleton.
				DataRecord record = isCrudModel.getDataArray().get(pos);
				String pk = isCrudModel.getPrimaryKey(tableName);
				
				try {
					// If the record has no value for the key, id stays null and the listener is
					// still called with null.
					id = record.getString(pk);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				mListener.onCategorySelected(id);
			}
		});
		
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                    int pos, long arg3) {
            	String id = null;
            	DataRecord record = isCrudModel.getDataArray().get(pos);
				String pk = isCrudModel.getPrimaryKey(tableName);
				
				try {
					id = record.getString(pk);
				} catch (JSONException e) {
					e.printStackTrace();
				}
            	
				mLongClickListener.onCategoryLongClicked(id, tableName);
            	// Returning true marks the long press as handled, so no ordinary item click
            	// follows it.
            	return true;
            }
        });
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	public void setOnCategorySelection(OnCategorySelectionListener listener) {
		mListener = listener;
	}
	
	public void setOnCategoryLongClick(OnCategoryLongClickListener listener) {
		mLongClickListener = listener;
	}
	
	@Override
	public CategoryCrudModel getCrudModel() {
		return isCrudModel;
	}
}
