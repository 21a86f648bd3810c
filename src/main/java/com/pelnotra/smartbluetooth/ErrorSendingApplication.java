/*
 * Starts ACRA crash reporting when the process starts. Reports carry the Android version, phone
 * model, app version name and the last 5000 logcat lines, are sent by mail, and are announced with
 * a toast.
 */
package com.pelnotra.smartbluetooth;

import android.app.Application;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "", 
mailTo = "crashreports@app.example", customReportContent = { 
	ReportField.ANDROID_VERSION, 
	ReportField.PHONE_MODEL, 
	ReportField.APP_VERSION_NAME,
	ReportField.LOGCAT}, 
	mode = ReportingInteractionMode.TOAST, logcatArguments = { "-t",
	"5000" }, resToastText = R.string.crash_toast_text)

public class ErrorSendingApplication extends Application{
	
	@Override
	public void onCreate() {
		
		super.onCreate();
		ACRA.init(this);
	}

}
