/*
 * Wraps one activity for toasts, the OK alert and starting screens, while the dialog methods take
 * their own context. The list dialogs all end in the private String[] overload or the multi-choice
 * one. Both pass through buttons, so a button exists only when its listener is non-null. The
 * text-entry dialogs build a CustomDialog instead, whose OK button is always present.
 */
package com.pelnotra.picnic.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnMultiChoiceClickListener;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Toasts, alerts, dialogs and screen launches for BaseScreen. Each dialog is shown at once and
 * returned.
 */
public class UIHelper {

	/**
	 * Called with the intent just before the screen starts, to add extras.
	 */
	public interface LaunchScreenDelegate {
		void willLauchScreen(Intent intent);
	}

	private Activity activity;

	public UIHelper(Activity activity) {
		this.activity = activity;
	}

	public void toast(String message) {
		Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
	}

	public AlertDialog alert(String title, String message) {
		// A null listener on OK means the button only dismisses the dialog.
		return new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton("OK", null).show();
	}

	public void launchScreen(Class<? extends BaseScreen> target, LaunchScreenDelegate delegate) {
		Intent intent = new Intent(activity, target);
		// The delegate runs before startActivity, so any extras it adds travel with the intent. A
		// null delegate starts the screen with no extras.
		if (delegate != null) delegate.willLauchScreen(intent);
		activity.startActivity(intent);
	}

	/** An information dialog with an icon and one button. */
	public AlertDialog dialog(Context context, Drawable icon, String title, String msg, OnClickListener listener) {
		return new AlertDialog.Builder(context).setIcon(icon).setTitle(title).setMessage(msg).setPositiveButton("OK", listener).show();
	}

	public AlertDialog dialog(Context context, String compositeName, String[] items, String title, OnClickListener itemListener) {
		// A plain item list with no buttons, since both button listeners are passed as null.
		return dialog(context, compositeName, items, title, itemListener, null, null);
	}

	public AlertDialog dialog(Context context, String compositeName, ArrayList<String> items, String title, OnClickListener itemListener) {
		// The ArrayList overloads convert through BaseScreen.ConvertArrayListToStringArray and
		// otherwise behave like the array form.
		return dialog(context, compositeName, BaseScreen.ConvertArrayListToStringArray(items), title, itemListener, null, null);
	}

	public AlertDialog dialog(Context context, String compositeName, ArrayList<String> items, String title, OnClickListener itemListener,
			OnClickListener positiveListener) {
		return dialog(context, compositeName, BaseScreen.ConvertArrayListToStringArray(items), title, itemListener, positiveListener, null);
	}

	public AlertDialog dialog(Context context, String compositeName, ArrayList<String> items, String title, OnClickListener itemListener,
			OnClickListener positiveListener, OnClickListener negativeListener) {
		return dialog(context, compositeName, BaseScreen.ConvertArrayListToStringArray(items), title, itemListener, positiveListener, negativeListener);
	}

	/** A list; the OK and Cancel buttons come only with their listeners. */
	private AlertDialog dialog(Context context, String compositeName, String[] items, String title, OnClickListener itemListener,
			OnClickListener positiveListener, OnClickListener negativeListener) {
		// Picking an item calls itemListener with that item's index in items.
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setItems(items, itemListener);
		return buttons(builder, positiveListener, negativeListener).show();
	}

	/** A multi-choice list, nothing checked at first. */
	public AlertDialog dialog(Context context, String compositeName, ArrayList<String> items, String title, OnMultiChoiceClickListener itemListener,
			OnClickListener positiveListener, OnClickListener negativeListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title)
				.setMultiChoiceItems(BaseScreen.ConvertArrayListToStringArray(items), null, itemListener);
		return buttons(builder, positiveListener, negativeListener).show();
	}

	/** A text entry with a hint; the OK listener reads it with BaseScreen.getDialogEditTextValue. */
	public CustomDialog dialog(Context context, String message, String editTextHint, String title, OnClickListener okListener) {
		// Passing null as the cancel listener gives this form an OK button only.
		return dialog(context, message, editTextHint, title, null, okListener);
	}

	public CustomDialog dialog(Context context, String message, String editTextHint, String title, OnClickListener listener,
			OnClickListener okListener) {
		// The listener parameter becomes the Cancel button and okListener the OK button.
		CustomDialog customDialog = new CustomDialog(context, message, editTextHint, title, listener, okListener);
		// The dialog is shown before it is returned, so the caller gets a live dialog whose text
		// field it can read through getEditText.
		customDialog.show();
		return customDialog;
	}

	private AlertDialog.Builder buttons(AlertDialog.Builder builder, OnClickListener positiveListener, OnClickListener negativeListener) {
		// Each button is added only with its listener, so passing both as null leaves a dialog
		// closed by picking an item or by backing out.
		if (positiveListener != null) builder.setPositiveButton("OK", positiveListener);
		if (negativeListener != null) builder.setNegativeButton("Cancel", negativeListener);
		return builder;
	}
}
