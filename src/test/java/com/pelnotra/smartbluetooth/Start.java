/*
 * Launches one activity under Robolectric with native graphics, prints every visible non-empty
 * text on its screen depth first, and saves a PNG of the window. The class comes from the activity
 * system property, SerialPortMonitorActivity if unset.
 */
package com.pelnotra.smartbluetooth;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric: mvn test -Dtest=Start [-Dactivity=a.b.SomeActivity]. Prints
 * the texts on the screen and saves a picture of it as target/<Activity>.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		// An unknown name fails in Class.forName, and a class that is not an Activity fails in
		// asSubclass with a ClassCastException; either fails the test.
		Class<? extends Activity> launcher = Class.forName(System.getProperty("activity", SerialPortMonitorActivity.class.getName())).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher).setup().get();
		View screen = activity.getWindow().getDecorView();
		System.out.println("== " + launcher.getSimpleName() + " (" + activity.getTitle() + ")");
		print(screen);
		// createBitmap rejects a zero width or height, so the decor view must have been laid out
		// by setup.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		String file = "target/" + launcher.getSimpleName() + ".png";
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== saved " + file);
	}

	/**
	 * An invisible or gone view is skipped along with all its children.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
		}
	}
}
