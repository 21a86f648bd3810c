/*
 * Swaps the list, category and detail fragments into container views and keeps the single or split
 * layout choice in SharedPreferences. Each launch method builds or takes a fragment, replaces the
 * container's content with a fade, commits, and returns the fragment at once.
 */
package com.pelnotra.picnic.db.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;

import com.pelnotra.picnic.components.R;

public class CrudManager {

	/**
	 * Only stored and returned here; nothing in this class reads it.
	 */
	private boolean detailPage = false;
	public static final String PREFS_NAME = "LayoutPreference";
	public static final int SINGLE_LAYOUT = 1;
	public static final int SPLIT_LAYOUT = 2;
	public static final String LAYOUT_MODE = "layout_mode";
	private Context ctx;
	
	public CrudManager(Context context) {
		ctx = context;
	}
			
	public ISCrudList launchCrudListFragment(Activity act, int containerId,
			String table_name, String pageTitle, String cat_title,
			String[] fields, String selection, String[] selectionArgs,
			String groupBy, String orderBy, String category, int theme,
			int CategoryTheme) {

		// The commit is asynchronous, so the returned fragment may not have its views yet when
		// this method returns.
		ISCrudList crudFragment = new ISCrudList(table_name, pageTitle,
				cat_title, fields, selection, selectionArgs, groupBy, orderBy,
				category, theme, CategoryTheme);
		FragmentManager fragmentManager = act.getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		// The tag lets the fragment be found again through FragmentManager.findFragmentByTag.
		fragmentTransaction.replace(containerId, crudFragment, "crud_frgment");
		fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		fragmentTransaction.commit();
		return crudFragment;
	}
	
	public CategoryFragment launchCategoryFragment(Activity act, int containerId, String table_name, String[] fields, String selection, String[] selectionArgs, String groupBy, String orderBy) {
		
		// The constructor runs the database query on the calling thread, before the transaction is
		// even started.
		CategoryFragment fr = new CategoryFragment(table_name, fields, selection, selectionArgs, groupBy, orderBy);
		FragmentTransaction ft = act.getFragmentManager().beginTransaction();
		ft.replace(containerId, fr);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.commit();
		return fr;
	}
	
	public void launchDetailFragment(Activity act, int containerId, Fragment frag) {
		FragmentTransaction fragmentTransaction = act.getFragmentManager().beginTransaction();
		fragmentTransaction.replace(containerId, frag, "Detail_Fragment");
		fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		fragmentTransaction.commit();
	}
	
	public boolean isDetailPage() {
		return detailPage;
	}
	
	public void setDetailPage(boolean detailPage) {
		this.detailPage = detailPage;
	}
	
	public int getCrudContainerViewId() {
		return R.id.isdblib_root;	
	}
	
	public int getDetailContainerViewId() {
		return R.id.isdblib_detail;
	}
	
	/**
	 * Returns SINGLE_LAYOUT (1) when no mode has been saved yet.
	 */
	public int getLayoutPreferences() {
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getInt(LAYOUT_MODE, SINGLE_LAYOUT);
	}
	
	public void setLayoutPreferences(int layoutmode) {
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = settings.edit();
		prefsEditor.putInt(LAYOUT_MODE, layoutmode);
		// commit writes the value at once and returns whether it worked; that result is not
		// checked here.
		prefsEditor.commit();
	}
}
