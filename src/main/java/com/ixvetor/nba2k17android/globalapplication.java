/*
 * Starts the Adjust SDK when the process starts, in the production environment with assert-only
 * logging. It also attaches Localytics lifecycle tracking to every activity. A background thread
 * then turns off Localytics debug logging and push messages, so those settings land asynchronously
 * after onCreate returns.
 */
package com.ixvetor.nba2k17android;

import android.app.Application;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.localytics.android.Localytics;
import com.localytics.android.LocalyticsActivityLifecycleCallbacks;

public class globalapplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		
		String appToken = "YOUR_ADJUST_APP_TOKEN";
		String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;

		AdjustConfig config = new AdjustConfig(this, appToken, environment);

		config.setLogLevel(LogLevel.ASSERT);
		Adjust.onCreate(config);
		
		// Registered on the Application, so the callbacks see each activity of the process,
		// gameactivity and inputactivity included.
		registerActivityLifecycleCallbacks(new LocalyticsActivityLifecycleCallbacks(this));
		new Thread() { public void run() {
			// Debug logging stays off.
			Localytics.setLoggingEnabled(false);
			// Push messages are kept disabled.
			if (!Localytics.isPushDisabled())
			{
			    Localytics.setPushDisabled(true);
			}
		} }.start();
	}
}
