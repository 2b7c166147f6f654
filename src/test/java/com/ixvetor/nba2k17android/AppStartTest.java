/*
 * Checks that the test application is globalapplication and that its onCreate switches Localytics
 * push off and registers a Localytics lifecycle callback.
 */
package com.ixvetor.nba2k17android;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.localytics.android.Localytics;
import com.localytics.android.LocalyticsActivityLifecycleCallbacks;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	@Test
	public void applicationRegistersLocalyticsAndTurnsPushOff() throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof globalapplication);
		// Push starts on, so the final check can only pass through onCreate.
		Localytics.setPushDisabled(false);
		app.onCreate();
		// Polls up to 100 times at 20 ms, about two seconds, allowing push to be switched off
		// after onCreate returns.
		for (int i = 0; i < 100 && !Localytics.isPushDisabled(); i++)
			Thread.sleep(20);
		assertTrue(Localytics.isPushDisabled());
		List<?> callbacks = ReflectionHelpers.getField(app, "mActivityLifecycleCallbacks");
		assertTrue(callbacks.stream().anyMatch(c -> c instanceof LocalyticsActivityLifecycleCallbacks));
	}
}
