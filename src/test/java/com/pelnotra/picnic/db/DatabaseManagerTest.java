/*
 * Exercises DatabaseManager and DataRecord against real SQLite files under Robolectric. It covers
 * generic CRUD by primary key, the session data table, the contacts table, building a database
 * from an SQL asset, and turning records into ContentValues and WHERE text. Each test starts from
 * fresh singletons and a ContextWrapper over the application.
 */
package com.pelnotra.picnic.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.content.ContextWrapper;

import com.pelnotra.Played;
import com.pelnotra.picnic.BluetoothConnections.Data;
import com.pelnotra.picnic.ui.BaseScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

	private ContextWrapper context;

	@Before
	public void fresh() {
		Played.freshSingletons();
		context = new ContextWrapper(RuntimeEnvironment.getApplication());
	}

	/**
	 * Turns alternating keys and values into a DataRecord, so record("code", "HR") sets code to
	 * HR. An odd number of strings throws ArrayIndexOutOfBoundsException at pairs[i + 1].
	 */
	private static DataRecord record(String... pairs) throws Exception {
		DataRecord record = new DataRecord();
		for (int i = 0; i < pairs.length; i += 2) record.put(pairs[i], pairs[i + 1]);
		return record;
	}

	@Test
	public void recordsAreAddedListedUpdatedQueriedAndDeletedByTheirPrimaryKey() throws Exception {
		DatabaseManager db = BaseScreen.InitializeDB(context, "iad_db");
		// open() returns the SQLiteDatabase, used here to create a table with a text primary key.
		db.open().execSQL("CREATE TABLE device_types (code TEXT PRIMARY KEY, label TEXT)");
		db.addRecord("device_types", null, record("code", "HR", "label", "Heart rate"));
		db.addRecord("device_types", null, record("code", "BH", "label", "BioHarness"));
		// The key comes from the table's schema: code here, id for ACTIVITY further down.
		assertEquals("code", db.getPrimarykey("device_types"));

		// Given one record, updateRecord picks the row by that record's primary-key value. Given
		// two, as a few lines on, the second record is the WHERE.
		db.updateRecord("device_types", record("code", "BH", "label", "BioHarness 3"));
		assertEquals(Arrays.asList("Heart rate", "BioHarness 3"),
				BaseScreen.getarrayListfromDataRecord(db.listRecords("device_types", new String[] { "label" }, null), "label"));
		db.updateRecord("device_types", record("label", "Strap"), record("code", "BH"));
		assertEquals("Strap", db.listRecords("device_types", null, "code = ?", new String[] { "BH" }, null, null).get(0).getString("label"));

		// Deletes the row that matches the record's fields.
		db.deleteRecord("device_types", record("code", "HR"));
		assertEquals(1, db.executeQuery("SELECT * FROM device_types").size());

		// ACTIVITY already exists in iad_db with rows of its own, and three remain after id 2 is
		// deleted.
		assertEquals("id", db.getPrimarykey("ACTIVITY"));
		db.updateRecord("ACTIVITY", record("id", "1", "name", "Strolling"));
		assertEquals("Strolling", db.executeQuery("SELECT name FROM ACTIVITY WHERE id = 1").get(0).getString("name"));
		db.deleteRecord("ACTIVITY", record("id", "2"));
		assertEquals(3, db.executeQuery("SELECT * FROM ACTIVITY").size());

		// Both models return the category values of the level column, here 0 and 1.
		assertEquals(Arrays.asList("0", "1"), BaseScreen.getarrayListfromDataRecord(
				com.pelnotra.picnic.db.model.CrudListModel.getSingleton(context).getCategoryList("ACTIVITY", "level"), "level"));
		com.pelnotra.picnic.db.model.CategoryCrudModel categories = com.pelnotra.picnic.db.model.CategoryCrudModel.getSingleton(context);
		assertEquals(Arrays.asList("0", "1"), BaseScreen.getarrayListfromDataRecord(categories.getCategoryList("ACTIVITY", "level"), "level"));
		// Sorted by name DESC: Strolling, Sprint, Slow walk, with the renamed row first.
		assertEquals(Arrays.asList("Strolling", "Sprint", "Slow walk"),
				BaseScreen.getarrayListfromDataRecord(categories.listRecords("ACTIVITY", new String[] { "name" }, null, "name DESC"), "name"));
	}

	@Test
	public void sessionRowsAreStoredAndReadBackBySession() {
		DatabaseManager db = BaseScreen.InitializeDB(context, "iad_db");
		// Rows can be added singly or from a queue, and are counted and indexed per session.
		// run-2's row therefore does not count toward run-1.
		db.AddToDataTable("run-1", new Data("72 bpm", new Date(1000), "HRM", "[0, 72]"));
		db.AddDataToTableFromQueue("run-1", new ArrayList<com.pelnotra.picnic.BluetoothConnections.Data>(Arrays.asList(new Data("73 bpm", new Date(2000), "HRM", "[0, 73]"))));
		db.AddToDataTable("run-2", new Data("60 bpm", new Date(3000), "HRM", "[0, 60]"));
		assertEquals(2, db.getDataTableCount("run-1"));
		Data second = db.getDataAtIndex("run-1", 1);
		assertEquals("73 bpm", second.getData());
		assertEquals(2000, second.getTimestamp().getTime());
		// When read back, the first constructor argument is returned by getData and the fourth by
		// getBpm.
		assertEquals("[0, 73]", second.getBpm());
		// An index past the last row gives null, not an exception.
		assertNull(db.getDataAtIndex("run-1", 2));
		assertEquals(1, db.getDataArray("run-2").size());
	}

	@Test
	public void theContactsTableKeepsItsRowsAndUpdatesAndDeletesTheRowsRead() {
		DatabaseManager contacts = DatabaseManager.getSingleton(context, "contacts", false);
		contacts.addContact(new Data("72 bpm", new Date(1000), "HRM", "[0, 72]"), "run-1");
		contacts.addContact(new Data("73 bpm", new Date(2000), "HRM", "[0, 73]"), "run-1");
		assertEquals(2, contacts.getAllrecords().size());
		assertEquals("HRM", contacts.getAllrecords().get(1).getKey());
		// getSingleRecord takes the row id, which starts at 1, so 2 is the second contact.
		assertEquals("73 bpm", contacts.getSingleRecord(2).getData());
		assertEquals("HRM", contacts.getSingleRecord(2).getKey());
		Data first = contacts.getAllrecords().get(0);
		// updateContact returns the number of rows it changed, one here.
		assertEquals(1, contacts.updateContact(first));
		contacts.deleteContact(first);
		assertEquals("73 bpm", contacts.getAllrecords().get(0).getData());
		contacts.clearAllRecordsSysDB();
		assertEquals(0, contacts.getAllrecords().size());
		// After the table is cleared, a lookup by id gives null.
		assertNull(contacts.getSingleRecord(2));
	}

	@Test
	public void aDatabaseIsBuiltFromAnSqlAsset() throws Exception {
		DatabaseManager db = DatabaseManager.getSingleton(context, "records");
		// Runs the tabledb.sql asset into the records database in the app's databases directory.
		// The directory is passed with a trailing slash.
		db.CreateDatabaseFromSql(context, "tabledb.sql", "records", context.getDatabasePath("records").getParent() + "/");
		db.addRecord("tabledb", null, record("key", "HRM", "Data", "72 bpm"));
		assertEquals("72 bpm", db.executeQuery("SELECT Data FROM tabledb").get(0).getString("Data"));
	}

	@Test
	public void aRecordBecomesContentValuesAndWhereClauses() throws Exception {
		// Parsed from JSON. Only three of the four fields become ContentValues; the number keeps
		// its integer type, and the boolean is stored as the string true.
		DataRecord record = new DataRecord("{\"name\":\"O'Neil\",\"level\":2,\"tag\":\"x\",\"ok\":true}");
		ContentValues values = record.getContentValues();
		assertEquals(3, values.size());
		assertEquals(2, values.get("level"));
		assertEquals("true", values.get("ok"));
		DataRecord where = record("name", "O'Neil", "city", "Oslo");
		// Single quotes are doubled in the WHERE text, and fields are joined with and or with OR.
		assertEquals("name='O''Neil' and city='Oslo'", where.getStringFromRecord());
		assertEquals("name='O''Neil' OR city='Oslo'", where.getORSeparatedStringFromRecord());
	}
}
