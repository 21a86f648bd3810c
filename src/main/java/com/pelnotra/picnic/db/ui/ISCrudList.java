/*
 * Shows the rows of one database table as list or grid cells, filtered by a category column that
 * is picked through tabs or an external selector. The constructor runs two queries through the
 * shared CrudListModel singleton: one over the category column and one over the selected fields.
 * It stores both results in the model, and the adapters and click handlers read the model's
 * current data array. onCreateView wraps the content view in one of two ways: a titled header
 * whose button asks the activity to change category, or a TabHost with an "All" tab plus one tab
 * per category. Switching tabs re-queries the model and invalidates the view. Taps and long taps
 * are resolved to the record's primary key value and passed to the hosting activity.
 */
package com.pelnotra.picnic.db.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.pelnotra.picnic.components.R;
import com.pelnotra.picnic.db.DataRecord;
import com.pelnotra.picnic.db.model.CrudListModel;

import java.util.ArrayList;

import org.json.JSONException;

public class ISCrudList extends ISCrud {

	private ArrayList<DataRecord> categoryArray;
	/**
	 * The three pairs of constants reuse the values 1 and 2, so each pair only has meaning when
	 * compared against its own field: THEME, CATEGORY_THEME or the layout preference.
	 */
	public final static int CRUD_LIST = 1;
	public final static int CRUD_GRID = 2;
	public final static int CRUD_CAT_TABBED = 1;
	public final static int CRUD_CAT_EXT = 2;
	public final static int SINGLE_LAYOUT = 1;
	public final static int SPLIT_LAYOUT = 2;
	/**
	 * createContentView tests for CRUD_LIST and CRUD_GRID separately, so any other value leaves
	 * the content view null.
	 */
	private int THEME = CRUD_LIST; // Default List layout
	private int CATEGORY_THEME = CRUD_CAT_TABBED; // Default Tabbed Layout
	public int Layout_Mode = SPLIT_LAYOUT; // Default Split Layout
	private OnCategoryChangeListener cat_change_listener;
	private String Catg_Title;
	private String Category;
	private String tableName;
	private Button cat_selector;
	private TabHost mTabHost;
	private Context context;
	private OnCellSelectionListener mListener;
	private CrudListModel isCrudModel;
	private ListView listview;
	private ListAdapter listAdapter;
	private GridView gridView;
	private GridAdapter gridAdapter;
	private OnCellLongClickedListener mCellLongClickedListener;

	public ISCrudList() {
		super();
	}

	// Common constructor for all themes
	public ISCrudList(String table_name, String pageTitle, String cat_title,
			String[] fields, String selection, String[] selectionArgs,
			String groupBy, String orderBy, String category, int theme,
			int CategoryTheme) {
		// The queries below fill the shared model that onCreateView, the adapters and the click
		// handlers all read; with the no-argument constructor the model keeps whatever an earlier
		// call stored in it.
		THEME = theme;
		CATEGORY_THEME = CategoryTheme;
		this.isCrudModel = CrudListModel.getSingleton(getActivity());

		isCrudModel.setSelectedFieldsArray(fields);
		Catg_Title = cat_title;
		tableName = table_name;
		Category = category;
		// Fetches only the category column, with the same selection, grouping and ordering as the
		// data query; AddTabs turns each returned record into a tab.
		categoryArray = isCrudModel.listRecords(true, table_name,
				new String[] { category }, selection, selectionArgs, groupBy,
				orderBy);
		isCrudModel.setCategoryArray(categoryArray);

		// These data rows are what the first tab, "All", shows until another tab is picked.
		ArrayList<DataRecord> dataarray = isCrudModel.listRecords(table_name,
				fields, selection, selectionArgs, groupBy, orderBy);
		isCrudModel.setDataArray(dataarray);

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The host activity must implement all three listener interfaces, otherwise these casts
		// throw ClassCastException when the fragment is attached.
		mListener = (OnCellSelectionListener) activity;
		cat_change_listener = (OnCategoryChangeListener) activity;
		mCellLongClickedListener = (OnCellLongClickedListener) activity;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;

		context = getActivity();
		isCrudModel = CrudListModel.getSingleton(getActivity());
		// On recreation only these five values come back from the bundle; the rows themselves are
		// whatever the model singleton still holds.
		if (savedInstanceState != null) {
			THEME = savedInstanceState.getInt("Theme");
			CATEGORY_THEME = savedInstanceState.getInt("Category_Theme");
			Category = savedInstanceState.getString("Category");
			tableName = savedInstanceState.getString("TableName");
			Catg_Title = savedInstanceState.getString("Catg_Title");
		}
		// The external category mode shows the category title and a selector button that delegates
		// to the activity's onCategoryChanged; every other value falls through to the tabbed
		// layout.
		if (CATEGORY_THEME == CRUD_CAT_EXT) {
			view = inflater.inflate(R.layout.dblib_crud_cat_ext_layout,
					container, false);
			View v = createContentView();

			TextView cat_title = (TextView) view
					.findViewById(R.id.dblib_ext_title);
			cat_selector = (Button) view
					.findViewById(R.id.dblib_ext_cat_selector);
			cat_title.setText("Category : " + Catg_Title);

			RelativeLayout content_root = (RelativeLayout) view
					.findViewById(R.id.dblib_ext_content);
			content_root.addView(v);
			cat_selector.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					cat_change_listener.onCategoryChanged();
				}
			});
		} else {
			view = inflater.inflate(R.layout.dblib_crud_cat_tabbed_layout,
					container, false);

			mTabHost = (TabHost) view.findViewById(android.R.id.tabhost);
			// setup() must be called before adding tabs when the TabHost is obtained with
			// findViewById rather than through a TabActivity.
			mTabHost.setup();
			AddTabs();

			TabWidget widget = mTabHost.getTabWidget();
			// Each tab indicator, including All, gets a minimum width of 50 pixels.
			for (int i = 0; i < widget.getChildCount(); i++) {
				View v = widget.getChildAt(i);
				v.setMinimumWidth(50);
			}

		}
		return view;
	}

	private void AddTabs() {

		// All tabs share the same content view; switching tabs reloads its data
		final View tabview = createContentView();
		TabHost.TabSpec Alltab = mTabHost.newTabSpec("All");
		Alltab.setIndicator("All");
		Alltab.setContent(new TabHost.TabContentFactory() {

			@Override
			public View createTabContent(String arg0) {
				return tabview;
			}
		});
		mTabHost.addTab(Alltab);

		// Each category record adds a tab whose tag and label are its category value, and that tag
		// is later used as the query argument. For categories Fruit and Drinks the tabs are All,
		// Fruit and Drinks, and picking Fruit queries with "<category> = ? " and the argument
		// Fruit.
		for (int i = 0; i < isCrudModel.getCategoryArray().size(); i++) {
			String categ = null;
			try {
				categ = isCrudModel.getCategoryArray().get(i)
						.getString(Category);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// A record without the category gets no tab.
			if (categ == null)
				continue;
			TabHost.TabSpec tab = mTabHost.newTabSpec(categ);

			tab.setIndicator(categ);
			tab.setContent(new TabHost.TabContentFactory() {

				@Override
				public View createTabContent(String tag) {
					return tabview;
				}
			});
			mTabHost.addTab(tab);

		}
		// The first tab is selected before the listener is attached, so this selection runs no
		// query; the rows shown at first are those loaded by the constructor.
		mTabHost.setCurrentTab(0);
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabid) {
				ArrayList<DataRecord> Catgarray;
				// The All tab reloads every row with no selection, grouping or ordering, so the
				// constructor's filter and sort order are not applied again here.
				if (tabid == "All") {
					Catgarray = isCrudModel.listRecords(tableName,
							isCrudModel.getFieldsArray(), null, null, null,
							null);
					isCrudModel.setDataArray(Catgarray);
				} else {
					// Other tabs filter on the category column with the tab tag as the only
					// argument, using the field list stored in the model.
					Catgarray = isCrudModel.listRecords(tableName,
							isCrudModel.getFieldsArray(), Category + " = ? ",
							new String[] { tabid }, null, null);
					isCrudModel.setDataArray(Catgarray);
				}

				refreshCrudView();
			}
		});

	}

	/**
	 * The adapters read the model's data array when drawing, so invalidating the views is enough
	 * to show rows stored by setDataArray. The grid is checked first, and when neither view exists
	 * nothing happens.
	 */
	protected void refreshCrudView() {

		if (gridView != null) {
			gridView.invalidateViews();
		} else if (listview != null) {
			listview.invalidateViews();
		}

	}

	/**
	 * Builds the grid or list for the current THEME and sets the matching field, which
	 * refreshCrudView and refreshViews use later. Both branches attach handlers that look up the
	 * tapped record by position in the model's current data array and read its primary key column.
	 */
	private View createContentView() {
		View view = null;
		if (THEME == CRUD_GRID) {
			view = LayoutInflater.from(context).inflate(
					R.layout.dblib_crud_grid_layout, null);
			gridView = (GridView) view.findViewById(R.id.dblib_gridView);

			gridAdapter = new GridAdapter(getActivity(), this,
					isCrudModel.getDataArray());
			gridView.setAdapter(gridAdapter);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int pos, long rowId) {
					String id = null;

					DataRecord record = isCrudModel.getDataArray().get(pos);
					String pk = isCrudModel.getPrimaryKey(tableName);
					try {
						// If the primary key column cannot be read, the exception is printed and
						// the listener still receives a null id.
						id = record.getString(pk);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					mListener.onCellSelected(id, pos);
					
				}

			});
			gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						int pos, long rowId) {
					String id=null;
					
					DataRecord record = isCrudModel.getDataArray().get(pos);
					String pk = isCrudModel.getPrimaryKey(tableName);
					try {
						id = record.getString(pk);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					mCellLongClickedListener.onCellLongClicked(id, tableName);
					// Returning true consumes the long press, so the short-click handler does not
					// also run for it.
					return true;
				}
			});
			
		}

		if (THEME == CRUD_LIST) {
			view = LayoutInflater.from(context).inflate(
					R.layout.dblib_crud_list_layout, null);

			listview = (ListView) view.findViewById(R.id.dblib_listView1);
			listAdapter = new ListAdapter(getActivity(), this,
					isCrudModel.getDataArray());
			listview.setAdapter(listAdapter);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int pos, long rowId) {

					String id = null;

					DataRecord record = isCrudModel.getDataArray().get(pos);
					String pk = isCrudModel.getPrimaryKey(tableName);
					try {
						id = record.getString(pk);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					mListener.onCellSelected(id, pos);
				}

			});
			listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						int pos, long rowId) {
					String id=null;
					
					DataRecord record = isCrudModel.getDataArray().get(pos);
					String pk = isCrudModel.getPrimaryKey(tableName);
					try {
						id = record.getString(pk);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					mCellLongClickedListener.onCellLongClicked(id, tableName);
					return true;
				}
				
			});

		}

		return view;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	/**
	 * Saves the same five keys that onCreateView reads back, so renaming a key here needs the
	 * matching change there.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("Theme", THEME);
		outState.putString("Category", Category);
		outState.putInt("Category_Theme", CATEGORY_THEME);
		outState.putString("TableName", tableName);
		outState.putString("Catg_Title", Catg_Title);
	}

	public interface OnCategoryChangeListener {
		public void onCategoryChanged();
	}

	public void setOnCategoryChangeListener(OnCategoryChangeListener listener) {
		cat_change_listener = listener;
	}

	/**
	 * Any THEME other than CRUD_GRID maps to the list layouts, including values that
	 * createContentView treats as neither list nor grid.
	 */
	public int getLayoutId() {
		if (THEME == CRUD_GRID)
			return R.layout.dblib_crud_grid_layout;
		else
			return R.layout.dblib_crud_list_layout;
	}

	public int getCellLayoutId() {
		if (THEME == CRUD_GRID)
			return R.layout.dblib_crud_grid_cell_layout;
		else
			return R.layout.dblib_crud_list_cell_layout;
	}

	public CrudListModel getCrudModel() {

		return isCrudModel;
	}

	/**
	 * Works only once the fragment's view exists and contains the external category selector,
	 * since the button is looked up again through getView().
	 */
	public void setCategoryTitle(String title) {

		cat_selector = (Button) getView().findViewById(
				R.id.dblib_ext_cat_selector);
		cat_selector.setText(title);

	}

	/**
	 * Repeats the constructor's two queries with new arguments and invalidates the current view.
	 * Category tabs built earlier are not rebuilt, so they keep their previous labels.
	 */
	public void RefreshCruListfragment(String table_name, String pageTitle,
			String[] fields, String selection, String[] selectionArgs,
			String groupBy, String orderBy, String category) {

		isCrudModel.setSelectedFieldsArray(fields);
		tableName = table_name;
		Category = category;
		categoryArray = isCrudModel.listRecords(true, table_name,
				new String[] { category }, selection, selectionArgs, groupBy,
				orderBy);
		isCrudModel.setCategoryArray(categoryArray);

		ArrayList<DataRecord> dataarray = isCrudModel.listRecords(table_name,
				fields, selection, selectionArgs, groupBy, orderBy);
		isCrudModel.setDataArray(dataarray);
		refreshViews();
	}

	/**
	 * Unlike refreshCrudView, this picks the view by THEME, so the matching grid or list must
	 * already have been created by createContentView.
	 */
	public void refreshViews() {
		if (THEME == CRUD_GRID) {
			gridView.invalidateViews();
		}

		if (THEME == CRUD_LIST) {
			listview.invalidateViews();
		}

	}

}
