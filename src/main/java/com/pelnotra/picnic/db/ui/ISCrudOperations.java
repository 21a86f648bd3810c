/*
 * Offers edit and delete actions for one table record identified by its primary key value, using
 * CrudListModel for the queries. launchOptionsDialog must run first because it fetches the model
 * the other methods use. The edit path loads the record, builds one form row per key, and on OK
 * writes the rows back through updateCrudRecord. The delete path sends a record holding only the
 * key to deleteCrudRecord. After either change, refreshFragment restarts the host activity so its
 * lists reload.
 */
package com.pelnotra.picnic.db.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnotra.picnic.components.R;
import com.pelnotra.picnic.db.DataRecord;
import com.pelnotra.picnic.db.model.CrudListModel;

import java.util.ArrayList;

import org.json.JSONException;

public class ISCrudOperations {

	/**
	 * Static and replaced on each GetSingleton call, so dialogs are built on the activity that
	 * asked most recently.
	 */
	private static Context ctx;
	private static ISCrudOperations singleton = null;
	private CrudListModel model;
	private Dialog optionsDialog;
	private Button editButton;
	private Button deleteButton;
	private Dialog editFormDialog;
	/**
	 * Holds the rows of the last edit form shown; sendEditValues reads the edited values back from
	 * here.
	 */
	private LinearLayout editLayout;

	public ISCrudOperations(Context context) {
		ctx = context;
	}

	public static ISCrudOperations GetSingleton(Context context) {
		if (singleton == null) {
			singleton = new ISCrudOperations(context);
		} else {
			ctx = context;
		}

		return singleton;
	}

	public void launchOptionsDialog(final String idValue, final String tableName) {
		model = CrudListModel.getSingleton(ctx);
		optionsDialog = new Dialog(ctx, R.style.showDialog);
		optionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		optionsDialog.setContentView(R.layout.dblib_crud_operations);

		optionsDialog.setCancelable(true);

		editButton = (Button) optionsDialog.findViewById(R.id.edit_button);
		deleteButton = (Button) optionsDialog.findViewById(R.id.delete_button);

		editButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				optionsDialog.dismiss();
				editTableEntry(idValue, tableName);
			}

		});
		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				optionsDialog.dismiss();
				deleteTableEntry(idValue, tableName);
			}

		});

		optionsDialog.show();
	}

	public void editTableEntry(String idValue, String tableName) {
		System.out.println("Edit table entry");
		String primaryKey = model.getPrimaryKey(tableName);
		// Looks the record up by primary key with no field list. Only the first match is edited,
		// and no form opens when nothing matches.
		String where = primaryKey + "=?";
		ArrayList<DataRecord> tableEntries = model.listRecords(tableName, null, where,
				new String[] { idValue }, null, null);
		if ((tableEntries != null) && !tableEntries.isEmpty()) {
			DataRecord selectedRecord = tableEntries.get(0);
			showEditForm(idValue, tableName, selectedRecord);
		}
	}

	public void deleteTableEntry(String idValue, String tableName) {
		System.out.println("Delete table entry");
		String primaryKey = model.getPrimaryKey(tableName);
		// The delete request carries only the primary key column, set to the given id value.
		DataRecord record = new DataRecord();
		try {
			record.put(primaryKey, idValue);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		model.deleteCrudRecord(tableName, primaryKey, record);
		refreshFragment();
	}

	public void showEditForm(String idValue, final String tableName,
			DataRecord selectedRecord) {
		ArrayList<String> keys = model.GetKeyNamesInDataRecord(selectedRecord);
		editFormDialog = new Dialog(ctx, R.style.showDialog);
		editFormDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		editFormDialog.setContentView(R.layout.dblib_edit_layout);

		editFormDialog.setCancelable(true);
		DisplayMetrics displaymetrics = ctx.getResources().getDisplayMetrics();
		int screenWidth = displaymetrics.widthPixels;

		WindowManager.LayoutParams layoutParams = editFormDialog.getWindow()
				.getAttributes();
		// The dialog is 20 pixels narrower than the screen, for example 1060 pixels on a screen
		// 1080 pixels wide.
		layoutParams.width = screenWidth - 20;
		editFormDialog.getWindow().setAttributes(layoutParams);

		editLayout = (LinearLayout) editFormDialog
				.findViewById(R.id.edit_layout);
		Button okButton = (Button) editFormDialog.findViewById(R.id.ok_button);
		Button cancelButton = (Button) editFormDialog
				.findViewById(R.id.cancel_button);

		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				editFormDialog.dismiss();
				sendEditValues(tableName);
				refreshFragment();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				editFormDialog.dismiss();
			}
		});

		// Adds one row per key of the record; a key whose value cannot be read is shown with an
		// empty value.
		for (String key : keys) {
			LayoutInflater mInflater = (LayoutInflater) ctx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View inflatedView = mInflater.inflate(R.layout.dblib_edit_fields,
					null);
			
			TextView keyTV = (TextView) inflatedView.findViewById(R.id.key);
			EditText valueTV = (EditText) inflatedView
					.findViewById(R.id.value);
			String value = "";
			try {
				value = selectedRecord.getString(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// sendEditValues uses the label's whole text as the column name, so the row layout's
			// label must start empty for keys to come back unchanged.
			keyTV.append(key);
			valueTV.append(value);
			editLayout.addView(inflatedView);

		}
		editFormDialog.show();
	}

	public void sendEditValues(String tableName) {
		DataRecord record = new DataRecord();
		String primaryKeyName = model.getPrimaryKey(tableName);
		// Every row, including the primary key, goes into the update record, and each value is
		// sent as the typed text, so numeric columns arrive as strings.
		for (int i = 0; i < editLayout.getChildCount(); i++) {
			LinearLayout parent = (LinearLayout) editLayout.getChildAt(i);
			TextView keyTV = (TextView) parent.findViewById(R.id.key);
			EditText valueTV = (EditText) parent.findViewById(R.id.value);
			try {
				String key = keyTV.getText().toString();
				String value = valueTV.getText().toString();
				record.put(key, value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		model.updateCrudRecord(tableName, primaryKeyName, record);
	}

	// Restarts the hosting activity without animation to reload its data
	public void refreshFragment() {
		// Any other context skips the restart, so the screen is not reloaded after an edit or
		// delete.
		if (ctx instanceof ISDBLibActivity) {
			Intent intent = ((ISDBLibActivity) ctx).getIntent();
	        ((ISDBLibActivity) ctx).finish();
	        ctx.startActivity(intent);
	        ((ISDBLibActivity) ctx).overridePendingTransition(0, 0);
		}
	}

}
