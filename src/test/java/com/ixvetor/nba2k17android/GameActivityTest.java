/*
 * Runs gameactivity under Robolectric and checks what it offers the native engine: the full-screen
 * landscape window, the storage permission flow and the answers it leaves in vcbootbridge, helpers
 * such as getVersionCode and showKeyboard, the delayed re-hiding of the system bars, and how
 * dialog presses and activity results are passed on. Each test begins with start(rationale), which
 * decides before launch whether Android wants a rationale for the write permission. The engine
 * side is observed through Shadowvcbootbridge's dialogResults and lastActivityResult.
 */
package com.ixvetor.nba2k17android;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.ixvetor.vclibrary.util.IAPBridge;
import com.ixvetor.vclibrary.util.vcbootbridge;

import engine.Shadowvcbootbridge;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
	/**
	 * Write comes before read; the assertions compare the requested array in this order.
	 */
	private static final String[] STORAGE = { WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE };

	private gameactivity start(boolean rationale) {
		// Only the write permission gets the rationale flag; the rationale tests rely on that
		// alone.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, rationale);
		return Robolectric.buildActivity(gameactivity.class).setup().get();
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void idleFor(long millis) {
		// Moves the main looper's clock forward by millis, running every task due by then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void opensFullScreenLandscapeAndAsksForStorage() {
		gameactivity activity = start(false);
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
		assertNull(activity.getActionBar());
		// With no rationale due, both permissions are requested straight away, and the bridge has
		// no answer yet.
		assertArrayEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
		assertFalse(vcbootbridge.getInstance().isPermissionReceived());
	}

	@Test
	public void grantedStorageTellsTheBridgeAtOnce() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
		gameactivity activity = start(false);
		// Already granted, so nothing is requested and the bridge records a grant during startup.
		assertNull(shadowOf(activity).getLastRequestedPermission());
		assertTrue(vcbootbridge.getInstance().isPermissionReceived());
		assertTrue(vcbootbridge.getInstance().isPermissionGranted());
	}

	@Test
	public void permissionAnswers() {
		gameactivity activity = start(false);
		// Request code 1 with both denied records an answer that is not a grant; a later grant for
		// the same code overwrites it.
		activity.onRequestPermissionsResult(1, STORAGE, new int[] { PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED });
		assertTrue(vcbootbridge.getInstance().isPermissionReceived());
		assertFalse(vcbootbridge.getInstance().isPermissionGranted());
		activity.onRequestPermissionsResult(1, STORAGE, new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });
		assertTrue(vcbootbridge.getInstance().isPermissionGranted());
	}

	@Test
	public void rationaleDialogAsksAgain() {
		gameactivity activity = start(true);
		// With a rationale due, the explanation dialog comes first and no request is made until
		// OK.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
		assertEquals("Storage permission request", shadowOf(dialog).getTitle());
		assertNull(shadowOf(activity).getLastRequestedPermission());
		// Back does not close it without a request; only OK does.
		dialog.onBackPressed();
		assertTrue(dialog.isShowing());
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertArrayEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

		// A refusal while a rationale is due shows it again rather than recording the denial.
		activity.onRequestPermissionsResult(1, STORAGE, new int[] { PackageManager.PERMISSION_DENIED });
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		// A new dialog instance, not the first one shown again.
		assertTrue(again != dialog);
		again.onBackPressed();
		assertTrue(again.isShowing());
		assertFalse(vcbootbridge.getInstance().isPermissionReceived());
	}

	@Test
	public void engineHelpers() {
		gameactivity activity = start(false);
		// The app's versionCode, 7, which the expansion file name main.7 also carries.
		assertEquals(7, activity.getVersionCode());
		// The APK path handed out is the public source directory of the installed package.
		assertEquals(activity.getApplicationInfo().publicSourceDir, activity.getAPKPath());

		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		activity.showKeyboard();
		assertTrue(shadowOf(imm).isSoftInputVisible());
		activity.hideKeyboard();
		assertFalse(shadowOf(imm).isSoftInputVisible());
	}

	@Test
	public void volumeKeysHideTheBarsAfterTheDelay() {
		gameactivity activity = start(false);
		// Lets any hide scheduled at startup run first, so clearing the flags below is not undone
		// by it.
		idleFor(1000);
		View decor = activity.getWindow().getDecorView();
		decor.setSystemUiVisibility(0);
		// A key other than volume schedules nothing: a full second later the bars are still shown.
		activity.onKeyUp(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
		idleFor(1000);
		assertEquals(0, decor.getSystemUiVisibility());

		activity.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
		// The hide is posted with a delay of exactly 1000 ms: nothing at 999, the immersive flags
		// at 1000.
		idleFor(999);
		assertEquals(0, decor.getSystemUiVisibility());
		idleFor(1);
		int immersive = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		// Only the three immersive flags are compared; others may also be set.
		assertEquals(immersive, decor.getSystemUiVisibility() & immersive);
	}

	@Test
	public void dialogButtonsReportTheirAddresses() {
		gameactivity activity = start(false);
		activity.showDialogOK("Title", "Message", "Fine", 11);
		AlertDialog ok = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Title", shadowOf(ok).getTitle());
		assertEquals("Message", shadowOf(ok).getMessage());
		assertEquals("Fine", ok.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		click(ok, DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList(11L), Shadowvcbootbridge.dialogResults);
		// Back cancels and dismisses it: reported once, like OK.
		activity.showDialogOK("Title", "Message", "Fine", 12);
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(11L, 12L), Shadowvcbootbridge.dialogResults);

		activity.showDialogYesNo("Q", "Sure?", "Yes", "No", 21, 22);
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		activity.showDialogYesNo("Q", "Sure?", "Yes", "No", 21, 22);
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		// No reports the second address, 22, and Yes the first, 21, appended in press order.
		assertEquals(Arrays.asList(11L, 12L, 22L, 21L), Shadowvcbootbridge.dialogResults);
	}

	@Test
	public void activityResultsGoToPurchaseOrEngine() {
		gameactivity activity = start(false);
		activity.onActivityResult(IAPBridge.RC_REQUEST, Activity.RESULT_OK, null);
		// RC_REQUEST belongs to the purchase side and never reaches the engine.
		assertNull(Shadowvcbootbridge.lastActivityResult);
		activity.onActivityResult(5, Activity.RESULT_CANCELED, null);
		// Any other code is passed on with its request and result codes.
		assertArrayEquals(new int[] { 5, Activity.RESULT_CANCELED }, Shadowvcbootbridge.lastActivityResult);
	}
}
