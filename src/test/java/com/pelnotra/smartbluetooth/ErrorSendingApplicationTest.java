/*
 * Checks that the application's ACRA setup shows the crash toast and starts a send-mail activity
 * when an exception is handled. ACRA's statics keep the first application they were given, so they
 * are cleared by reflection and onCreate runs again to bind the reporter to this test's
 * application.
 */
package com.pelnotra.smartbluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.pelnotra.Played;

import org.acra.ACRA;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ErrorSendingApplicationTest {

	@Test
	public void aCrashIsToastedAndMailed() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof ErrorSendingApplication);
		// ACRA keeps the first application it was given: start it again for this test's one.
		for (String field : new String[] { "mApplication", "errorReporterSingleton", "mReportsCrashes", "configProxy" }) {
			Played.setStatic(ACRA.class, field, null);
		}
		app.onCreate();
		ACRA.getErrorReporter().handleException(new IllegalStateException("boom"));
		final Intent[] mail = new Intent[1];
		// The mail activity starts asynchronously, so this polls until one is started. It captures
		// the intent into a one-element array because the lambda cannot assign a local variable.
		Played.until(() -> (mail[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(app.getString(R.string.crash_toast_text), ShadowToast.getTextOfLatestToast());
		assertEquals(Intent.ACTION_SEND, mail[0].getAction());
		assertEquals("crashreports@app.example", mail[0].getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(mail[0].getStringExtra(Intent.EXTRA_TEXT).startsWith("ANDROID_VERSION=15"));
	}
}
