/*
 * Keeps the most recently constructed bridge in a static field, so callers without a reference
 * reach it through getInstance, which returns null until the first constructor runs. Both
 * permission flags start false, so read isPermissionGranted only once isPermissionReceived is
 * true: false alone cannot tell a refusal from no answer yet.
 */
package com.ixvetor.vclibrary.util;

import android.app.Activity;
import android.content.Intent;

/**
 * The bridge between the game activity and the native engine. The engine reads the storage
 * permission answer kept here, and implements the native methods.
 */
public class vcbootbridge {
	private static vcbootbridge Instance = null;
	private Activity mActivity;
	private boolean mPermissionReceived;
	private boolean mPermissionGranted;

	public vcbootbridge(Activity activity) {
		mActivity = activity;
		// A later bridge replaces this one for getInstance.
		Instance = this;
	}

	public static vcbootbridge getInstance() {
		return Instance;
	}

	public void setPermissionReceived(boolean received) {
		mPermissionReceived = received;
	}

	public boolean isPermissionReceived() {
		return mPermissionReceived;
	}

	public void setPermissionGranted(boolean granted) {
		mPermissionGranted = granted;
	}

	public boolean isPermissionGranted() {
		return mPermissionGranted;
	}

	public static native void nativeOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

	public native void nativeOnSystemDialogResult(long address);

	public static native void nativeExitGame();

	public static native void nativeCancelValidatingBinFile();

	public static native boolean nativeValidateBinFile(String path);
}
