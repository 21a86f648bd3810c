/*
 * Checks the library's CRUD screens inside a user activity over a shop database. It covers a
 * tabbed list filtered by category, a grid with long-press edit and delete, the external category
 * selector, and the split-layout preference. Each test gets fresh singletons and a shop database
 * with an items table and an invgroupmstr category table. launch shows the items list through
 * CrudManager in a chosen list and category style, then idles the main looper so the fragment is
 * attached. The Config annotation swaps in empty shadows so the real TabHost code runs.
 */
package com.pelnotra.picnic.db.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.pelnotra.Played;
import com.pelnotra.picnic.components.R;
import com.pelnotra.picnic.db.DatabaseManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { CrudScreensTest.RealTabHost.class, CrudScreensTest.RealTabSpec.class })
public class CrudScreensTest {

	/** Robolectric's own TabHost shadow has no tab widget; this one lets the real TabHost run. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	// An empty shadow, so TabSpec runs its real code alongside RealTabHost.
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** A library user's screen, over the database it hands in. */
	public static class Shop extends ISDBLibActivity {
	}

	// The columns the list shows and edits, in this order.
	private static final String[] FIELDS = { "code", "name", "category" };
	private DatabaseManager db;

	@Before
	public void aShopDatabase() {
		Played.freshSingletons();
		db = DatabaseManager.getSingleton(RuntimeEnvironment.getApplication(), "shop");
		db.open().execSQL("CREATE TABLE items (code TEXT PRIMARY KEY, name TEXT, category TEXT)");
		// Two Fruit rows and one Veg row. The tab counts and row counts below follow from this
		// data.
		db.open().execSQL("INSERT INTO items VALUES ('A1', 'Apple', 'Fruit'), ('B2', 'Banana', 'Fruit'), ('C3', 'Carrot', 'Veg')");
		db.open().execSQL("CREATE TABLE invgroupmstr (invcgroup_code TEXT PRIMARY KEY, invcgroup_name TEXT)");
		db.open().execSQL("INSERT INTO invgroupmstr VALUES ('F', 'Fruit'), ('V', 'Veg')");
	}

	private static Shop launch(int theme, int categoryTheme) {
		Shop shop = Robolectric.buildActivity(Shop.class).setup().get();
		// Opens the list sorted by name ASC with category as the category column. theme picks list
		// or grid, and categoryTheme picks tabs or the external selector.
		new CrudManager(shop).launchCrudListFragment(shop, R.id.isdblib_root, "items", "Items", "Fruit", FIELDS, null, null, null, "name ASC",
				"category", theme, categoryTheme);
		// Idling runs the fragment transaction, so the views can be found.
		Played.idle();
		return shop;
	}

	// Builds a row view from the adapter and reads one TextView from it, without the view being on
	// screen.
	private static String text(android.widget.AdapterView<?> list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void theTabbedListShowsAllRowsThenACategorysRowsAndReportsTheKey() {
		// A row with a NULL category appears in the all-rows list but adds no tab, which gives
		// three tabs and four rows.
		db.open().execSQL("INSERT INTO items VALUES ('D4', 'Dates', NULL)");
		Shop shop = launch(ISCrudList.CRUD_LIST, ISCrudList.CRUD_CAT_TABBED);
		TabHost tabs = shop.findViewById(android.R.id.tabhost);
		assertEquals(3, tabs.getTabWidget().getTabCount());
		ListView list = shop.findViewById(R.id.dblib_listView1);
		// Rows are sorted by name, so Apple comes first.
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("Apple", text(list, 0, R.id.dblib_name));

		// Changing the tab re-filters the same ListView to the Veg row alone.
		tabs.setCurrentTabByTag("Veg");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Carrot", text(list, 0, R.id.dblib_name));
		shadowOf(list).performItemClick(0);
		// The click reports the row's primary key, C3, in a toast.
		assertEquals("Clicked item : C3", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theGridShowsTheRowsAndALongPressEditsOrDeletesOne() throws Exception {
		Shop shop = launch(ISCrudList.CRUD_GRID, ISCrudList.CRUD_CAT_TABBED);
		GridView grid = shop.findViewById(R.id.dblib_gridView);
		assertEquals("Banana", text(grid, 1, R.id.dblib_itemname));
		// A long press on position 1 (Banana) opens an options dialog. Its edit button opens a
		// form with one row per field.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 1);
		Dialog options = ShadowDialog.getLatestDialog();
		options.findViewById(R.id.edit_button).performClick();

		Dialog form = ShadowDialog.getLatestDialog();
		LinearLayout fields = form.findViewById(R.id.edit_layout);
		assertEquals(3, fields.getChildCount());
		for (int i = 0; i < fields.getChildCount(); i++) {
			if ("name".equals(((TextView) fields.getChildAt(i).findViewById(R.id.key)).getText().toString())) {
				EditText value = fields.getChildAt(i).findViewById(R.id.value);
				assertEquals("Banana", value.getText().toString());
				value.setText("Plantain");
			}
		}
		// OK writes the edited value by primary key and finishes the activity, so the next step
		// launches a new one.
		form.findViewById(R.id.ok_button).performClick();
		assertEquals("Plantain", db.executeQuery("SELECT name FROM items WHERE code = 'B2'").get(0).getString("name"));
		assertTrue(shop.isFinishing());

		shop = launch(ISCrudList.CRUD_GRID, ISCrudList.CRUD_CAT_TABBED);
		grid = shop.findViewById(R.id.dblib_gridView);
		// Deletes Apple at position 0, leaving two of the three rows.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_button).performClick();
		assertEquals(2, db.executeQuery("SELECT * FROM items").size());
	}

	@Test
	public void theExternalModeShowsTheCategoryAndItsSelectorOpensTheCategoryGrid() {
		Shop shop = launch(ISCrudList.CRUD_LIST, ISCrudList.CRUD_CAT_EXT);
		// External mode shows the starting category as a title instead of as tabs.
		assertEquals("Category : Fruit", ((TextView) shop.findViewById(R.id.dblib_ext_title)).getText().toString());
		shop.findViewById(R.id.dblib_ext_cat_selector).performClick();
		Played.idle();
		GridView groups = shop.findViewById(R.id.dblib_gridView);
		// The selector fills the grid with invgroupmstr's two groups, Fruit then Veg, and retitles
		// the action bar.
		assertEquals(2, groups.getAdapter().getCount());
		assertEquals("Veg", text(groups, 1, R.id.dblib_itemname));
		assertEquals("Categories", shop.getActionBar().getTitle().toString());
	}

	@Test
	public void theSplitLayoutPreferenceGivesTheDetailContainer() {
		Shop single = Robolectric.buildActivity(Shop.class).setup().get();
		assertNull(single.findViewById(R.id.isdblib_detail));
		// The preference takes effect for activities built after it is set. The first activity has
		// no detail container; a new one built after SPLIT_LAYOUT is set does.
		new CrudManager(single).setLayoutPreferences(CrudManager.SPLIT_LAYOUT);
		assertNotNull(Robolectric.buildActivity(Shop.class).setup().get().findViewById(R.id.isdblib_detail));
	}
}
