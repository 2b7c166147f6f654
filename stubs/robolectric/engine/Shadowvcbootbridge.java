// Stand-in for the native engine, which is not part of this project: the bodies of vcbootbridge's
// native methods. It keeps the last values that the app handed it, so that a test can read them.
package engine;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.ixvetor.nba2k17android.gameactivity;
import com.ixvetor.vclibrary.util.vcbootbridge;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(vcbootbridge.class)
public class Shadowvcbootbridge {
	private static final String TAG = "engine";
	public static final List<Long> dialogResults = new ArrayList<>();
	public static int[] lastActivityResult;
	private static volatile boolean cancelled;

	@Resetter
	public static void reset() {
		dialogResults.clear();
		lastActivityResult = null;
	}

	@Implementation
	protected static void nativeOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "activity result " + requestCode + " " + resultCode + " " + data);
		lastActivityResult = new int[] { requestCode, resultCode };
	}

	@Implementation
	protected void nativeOnSystemDialogResult(long address) {
		Log.d(TAG, "dialog result " + address);
		dialogResults.add(address);
	}

	/**
	 * The engine's exit finishes the game activity.
	 */
	@Implementation
	protected static void nativeExitGame() {
		Log.d(TAG, "exit game");
		gameactivity.getInstance().finish();
	}

	@Implementation
	protected static void nativeCancelValidatingBinFile() {
		cancelled = true;
	}

	/**
	 * Reads the file through: true when it read a non-empty file to its end without a cancel.
	 */
	@Implementation
	protected static boolean nativeValidateBinFile(String path) {
		cancelled = false;
		long read = 0;
		try (InputStream in = new FileInputStream(path)) {
			byte[] buffer = new byte[65536];
			for (int n; !cancelled && (n = in.read(buffer)) > 0;)
				read += n;
		} catch (IOException e) {
			return false;
		}
		return read > 0 && !cancelled;
	}
}
