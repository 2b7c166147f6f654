// Stand-in for the licence server that the download service asks for the expansion files: it
// refuses every request.
package com.google.android.vending.expansion.downloader.impl;

import android.content.Context;
import android.util.Log;

class LicenseServer {
	static boolean allowsAccess(Context context, String publicKey, byte[] salt) {
		Log.w("LicenseServer", "licence refused for " + context.getPackageName());
		return false;
	}
}
