/*
 * Picks the split or single layout from the CrudManager's stored preference and answers the list
 * and category fragments' callbacks. Long clicks on cells or categories open the shared
 * ISCrudOperations options dialog, and a category change request opens the category fragment over
 * a fixed table.
 */
package com.pelnotra.picnic.db.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.pelnotra.picnic.components.R;

/**
 * An abstract activity that represents PICNIC Database Library generic activity
 * with database operations and navigation. Extending ISDBLibActivity gives all
 * the database library features, there is no need to implement event handlers.
 */
public abstract class ISDBLibActivity extends Activity implements
		ISCrud.OnCellSelectionListener, ISCrudList.OnCategoryChangeListener,
		CategoryFragment.OnCategorySelectionListener,
		CategoryFragment.OnCategoryLongClickListener,
		ISCrud.OnCellLongClickedListener {
	
	private CrudManager manager;
	private ISCrudOperations crudOperations;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The action bar feature has to be requested before setContentView is called.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		manager = new CrudManager(this);
		crudOperations = ISCrudOperations.GetSingleton(this);
		if(manager.getLayoutPreferences()==ISCrudList.SPLIT_LAYOUT)
			setContentView(R.layout.activity_isdblib_split);
		else
			setContentView(R.layout.activity_isdblib);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// The detail container exists only in layouts that define it, and finding it tells the
		// manager a detail page is available.
		if (findViewById(R.id.isdblib_detail) != null) {
			manager.setDetailPage(true);
		}
	}

	@Override
	public void onCellSelected(String id, int pos) {
		Toast.makeText(this, "Clicked item : " + id, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onCategoryChanged() {
		// The category list always comes from this table, showing its code and name columns sorted
		// by name.
		manager.launchCategoryFragment(this, R.id.isdblib_root, "invgroupmstr",
				new String[] { "invcgroup_code", "invcgroup_name" }, null,
				null, null, "invcgroup_name ASC");
	}

	@Override
	public void onCategorySelected(String id) {

	}

	@Override
	public void onCategoryLongClicked(String id, String tableName) {
		crudOperations.launchOptionsDialog(id, tableName);
	}

	@Override
	public void onCellLongClicked(String id, String tableName) {
		crudOperations.launchOptionsDialog(id, tableName);
	}

}
