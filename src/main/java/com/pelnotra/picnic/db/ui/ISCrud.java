/*
 * Is the base fragment for the database screens. It declares cell tap and long-press listener
 * types with setters that do nothing, plus a getCrudModel hook that subclasses override to give
 * the adapter its model.
 */
package com.pelnotra.picnic.db.ui;

import android.app.Activity;
import android.app.Fragment;

import com.pelnotra.picnic.db.model.ISCrudModel;

public abstract class ISCrud extends Fragment {

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	public void setOnCellSelection(OnCellSelectionListener listener) {
	}

	public interface OnCellSelectionListener {
		public void onCellSelected(String id, int position);
	}

	public void setOnCellLongClicked(OnCellLongClickedListener listener) {
	}

	public interface OnCellLongClickedListener {
		public void onCellLongClicked(String id, String TableName);
	}
	
    /**
     * Returns null by default; GridAdapter calls this in its constructor and needs a real model,
     * as CategoryFragment provides.
     */
    public ISCrudModel getCrudModel() {
    	return null;
    }

}
