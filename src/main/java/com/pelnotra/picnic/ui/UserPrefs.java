/*
 * Reads and writes the default preferences through BaseScreen.context, which is fetched on every
 * call, so it must be set before any use.
 */
package com.pelnotra.picnic.ui;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Static access to the default shared preferences of the screen in front (BaseScreen.context).
 * A list is kept as a string set, as the app keeps its selections.
 */
public class UserPrefs {

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(BaseScreen.context);
	}

	public static String getString(String key) {
		// Missing keys read as null, 0, false or an empty list.
		return prefs().getString(key, null);
	}

	public static int getInt(String key) {
		return prefs().getInt(key, 0);
	}

	public static boolean getBoolean(String key) {
		return prefs().getBoolean(key, false);
	}

	public static ArrayList<String> getArrayList(String key) {
		// The list is a copy of a set, so its order is not kept.
		return new ArrayList<String>(prefs().getStringSet(key, new HashSet<String>()));
	}

	public static void setString(String key, String value) {
		// commit writes to storage before returning, so a read straight after sees the value.
		prefs().edit().putString(key, value).commit();
	}

	public static void setInt(String key, int value) {
		prefs().edit().putInt(key, value).commit();
	}

	public static void setBoolean(String key, boolean value) {
		prefs().edit().putBoolean(key, value).commit();
	}

	public static void setArrayList(String key, ArrayList<String> value) {
		// Duplicates collapse: [a, a, b] is stored and read back as two entries.
		prefs().edit().putStringSet(key, new HashSet<String>(value)).commit();
	}
}
