// Stand-in for an ad banner service, which is not rebuilt here: it shows nothing.
package ru.lenovo;

import android.app.Activity;

public class banner_2 {
	public static void lenovo(Activity activity) {
	}
}
