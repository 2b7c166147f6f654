// Stand-in for the device: it starts the app as a launcher does, under Robolectric, and prints what
// the screen shows. The README's start runs it.
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.WindowManager;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DeviceLauncher {
	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		// Runs the tasks waiting on the main looper, among them the download start that
		// ShadowNativeActivity posts after the first resume; a device's looper runs these by
		// itself.
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("application: " + app.getClass().getName());
		System.out.println("screen: " + activity.getClass().getName());
		System.out.println("full screen: " + ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0));
		System.out.println("landscape: " + (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE));
		ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
		System.out.println("permissions asked: " + (asked == null ? "none" : Arrays.toString(asked.requestedPermissions)));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing())
			System.out.println("dialog in front: " + shadowOf(dialog).getTitle() + " | " + shadowOf(dialog).getMessage());
	}
}
