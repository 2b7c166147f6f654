// Stand-in for the Localytics analytics SDK, which no registry serves: it keeps the settings that
// the app gives it and sends nothing.
package com.localytics.android;

public final class Localytics {
	private static volatile boolean loggingEnabled;
	private static volatile boolean pushDisabled;

	private Localytics() {
	}

	public static void setLoggingEnabled(boolean enabled) {
		// Stores it only; the SDK logs to logcat.
		loggingEnabled = enabled;
	}

	public static boolean isPushDisabled() {
		return pushDisabled;
	}

	public static void setPushDisabled(boolean disabled) {
		pushDisabled = disabled;
	}
}
