// Stand-in for the in-app billing bridge, whose service is not rebuilt here: every purchase answers
// unpaid.
package com.ixvetor.vclibrary.util;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class IAPBridge {
	public static final int RC_REQUEST = 10001;

	public IAPBridge(Activity activity) {
	}

	/**
	 * Claims only a result of its own purchase request.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != RC_REQUEST)
			return false;
		Log.d("IAPBridge", "purchase not paid.");
		return true;
	}
}
