package com.pelnotra.picnic.db;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps one JSONObject; every accessor reads or writes that same object, and the typed getters
 * throw JSONException when the key is missing or its value cannot be converted.
 */
public class DataRecord {
	private JSONObject record;

	/**
	 * Constructor to create new empty object
	 * 
	 */
	public DataRecord() {
		setjObject(new JSONObject());
	}

	/**
	 * Constructor to pass JSON string to create record object
	 * 
	 * @param json
	 * @throws JSONException
	 */
	public DataRecord(String json) throws JSONException {
		setjObject(new JSONObject(json));
	}

	/**
	 * Constructor to pass JSONObject to create record object
	 * 
	 * @param json
	 */
	public DataRecord(JSONObject json) {
		setjObject(json);
	}

	public JSONObject getjObject() {
		return record;
	}

	public void setjObject(JSONObject jObject) {
		this.record = jObject;
	}

	public void put(String name, boolean value) throws JSONException {
		this.record.put(name, value);
	}

	public void put(String name, double value) throws JSONException {
		this.record.put(name, value);
	}

	public void put(String name, int value) throws JSONException {
		this.record.put(name, value);
	}

	public void put(String name, long value) throws JSONException {
		this.record.put(name, value);
	}

	public void put(String name, Object value) throws JSONException {
		this.record.put(name, value);
	}

	public Object get(String name) throws JSONException {
		return this.record.get(name);
	}

	public int getInt(String name) throws JSONException {
		return this.record.getInt(name);
	}

	public boolean getBoolean(String name) throws JSONException {
		return this.record.getBoolean(name);
	}

	public double getDouble(String name) throws JSONException {
		return this.record.getDouble(name);
	}

	public long getLong(String name) throws JSONException {
		return this.record.getLong(name);
	}

	public JSONArray getArray(String name) throws JSONException {
		return this.record.getJSONArray(name);
	}

	/**
	 * Returns the value mapped to the given key, or null if no such mapping
	 * exists.
	 * 
	 * @param name
	 *            variable getting from JSON ob
	 * @return null or the value
	 * @throws JSONException
	 */

	public String getString(String name) throws JSONException {
		// A missing key gives null instead of the JSONException that the other getters throw.
		if (this.has(name))
			return this.record.getString(name);
		else
			return null;
	}

	/**
	 * Returns true if this object has a mapping for name. The mapping may be
	 * NULL.
	 * 
	 * @param key
	 * @return
	 */
	public Boolean has(String key) {
		return this.record.has(key);
	}

	/**
	 * Returns true if this object has no mapping for name or if it has a
	 * mapping whose value is NULL.
	 */
	public Boolean isNull(String key) {
		return this.record.isNull(key);
	}

	/**
	 * Converting an array list of DataRecord to an array list of JSONObjects
	 * 
	 * @param records
	 * @return ArrayList<JsonObject>
	 */

	public static ArrayList<JSONObject> getJsonArrayFromRecordsArray(
			ArrayList<DataRecord> records) {
		// The list holds the records' own JSONObject instances, so changing an element also
		// changes the DataRecord it came from.
		ArrayList<JSONObject> jArray = new ArrayList<JSONObject>();

		for (DataRecord record : records) {
			jArray.add(record.getjObject());
		}

		return jArray;
	}

	/**
	 * Returns record JSON object length
	 * 
	 * @return
	 */
	public int getLength() {
		return this.record.length();
	}

	/**
	 * This method take a JSON object and transfer it to a content value object
	 * 
	 * @return ContentValues: used for insert and update data in a table
	 */

	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();

		@SuppressWarnings("unchecked")
		Iterator<String> keys = record.keys();

		while (keys.hasNext()) {

			String k = keys.next();

			// The keys "tag", "error" and "success" are skipped, so they never become columns in
			// an insert or update.
			if (!k.equals("tag") && !k.equals("error") && !k.equals("success")) {
				try {
					Object v = record.get(k);
					values.put(k, "");
					// Integer, String, Double and Long keep their type. Any other value, such as a
					// Boolean or a nested JSONArray, is stored as its toString text, so true
					// becomes "true".
					if (v instanceof Integer)
						values.put(k, (Integer) v);
					else if (v instanceof String)
						values.put(k, (String) v);
					else if (v instanceof Double)
						values.put(k, (Double) v);
					else if (v instanceof Long)
						values.put(k, (Long) v);
					else
						values.put(k, v.toString());

				} catch (JSONException e) {

					// A key whose lookup fails is left out, and the remaining keys are still
					// copied.
					e.printStackTrace();
				}
			}
		}
		return values;
	}

	/**
	 * Returns a string of a record as a where clause
	 * 
	 * @return string
	 */

	public String getStringFromRecord() {
		// Builds k1='v1' and k2='v2' in key iteration order. An empty record gives an empty
		// string.
		Iterator<String> keys = record.keys();
		String s = "";
		while (keys.hasNext()) {
			String k = keys.next();
			try {
				Object v = record.get(k);
				// Single quotes are doubled so the value stays inside its SQL literal: O'Neil
				// becomes 'O''Neil'. Keys are inserted as they are.
				String value = v.toString().replace("'", "''");
				if (s.length() > 0)
					s += " and ";
				s += k + "='" + value + "'";
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return s;
	}

	/**
	 * Same as getStringFromRecord, but the pairs are joined with OR.
	 */
	public String getORSeparatedStringFromRecord() {
		Iterator<String> keys = record.keys();
		String s = "";
		while (keys.hasNext()) {
			String k = keys.next();
			try {

				Object v = record.get(k);

				String value = v.toString().replace("'", "''");

				if (s.length() > 0)
					s += " OR ";

				s += k + "='" + value + "'";

			} catch (JSONException e) {

				e.printStackTrace();
			}
		}
		return s;
	}
}
