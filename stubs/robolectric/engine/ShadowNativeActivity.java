// Stand-in for the native engine, which is not part of this project: NativeActivity loads no native
// code, and the engine's part that touches the app runs here. After the activity's first resume it
// starts the expansion download, posted to the main looper as from the engine's own thread; from
// then on it hands the activity's lifecycle on to expansiondownload.
package engine;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.NativeActivity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.ixvetor.nba2k17android.expansiondownload;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(NativeActivity.class)
public class ShadowNativeActivity extends ShadowActivity {
	@RealObject
	private NativeActivity realNativeActivity;
	private boolean mResumed;
	private expansiondownload mDownloader;

	@Implementation
	protected void onCreate(Bundle savedInstanceState) {
		// Calls Activity's onCreate directly and skips NativeActivity's own, which on Android
		// loads the native library named in the manifest's metadata and starts the native side, so
		// no engine code is loaded.
		reflector(ActivityReflector.class, realNativeActivity).onCreate(savedInstanceState);
	}

	@Implementation
	protected void onStart() {
		reflector(NativeActivityReflector.class, realNativeActivity).onStart();
		if (mDownloader != null)
			mDownloader.onStart();
	}

	@Implementation
	protected void onResume() {
		reflector(NativeActivityReflector.class, realNativeActivity).onResume();
		if (mDownloader != null)
			mDownloader.onResume();
		if (!mResumed) {
			mResumed = true;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					mDownloader = expansiondownload.GetDownloader();
					mDownloader.onCreate(realNativeActivity);
				}
			});
		}
	}

	@Implementation
	protected void onPause() {
		reflector(NativeActivityReflector.class, realNativeActivity).onPause();
		if (mDownloader != null)
			mDownloader.onPause();
	}

	@Implementation
	protected void onStop() {
		reflector(NativeActivityReflector.class, realNativeActivity).onStop();
		if (mDownloader != null)
			mDownloader.onStop();
	}

	@Implementation
	protected void onDestroy() {
		reflector(NativeActivityReflector.class, realNativeActivity).onDestroy();
		if (mDownloader != null)
			mDownloader.onDestroy();
	}

	@ForType(Activity.class)
	interface ActivityReflector {
		@Direct
		void onCreate(Bundle savedInstanceState);
	}

	@ForType(NativeActivity.class)
	interface NativeActivityReflector {
		@Direct
		void onStart();

		@Direct
		void onResume();

		@Direct
		void onPause();

		@Direct
		void onStop();

		@Direct
		void onDestroy();
	}
}
