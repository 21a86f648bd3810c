/*
 * Builds an alert around a hinted EditText made in the constructor. getEditText returns that same
 * field, so its text can be read after OK.
 */
package com.pelnotra.picnic.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;

/**
 * An alert dialog with one text field, whose text BaseScreen.getDialogEditTextValue reads back.
 */
public class CustomDialog extends AlertDialog {

	private EditText editText;

	public CustomDialog(Context context, String message, String editTextHint, String title,
			OnClickListener cancelListener, OnClickListener okListener) {
		super(context);
		editText = new EditText(context);
		editText.setHint(editTextHint);
		setTitle(title);
		setMessage(message);
		setView(editText);
		setButton(BUTTON_POSITIVE, "OK", okListener);
		// OK always appears; Cancel appears only when a cancel listener is given.
		if (cancelListener != null) setButton(BUTTON_NEGATIVE, "Cancel", cancelListener);
	}

	public EditText getEditText() {
		return editText;
	}
}
