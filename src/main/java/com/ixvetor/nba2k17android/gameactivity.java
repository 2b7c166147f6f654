/*
 * Hosts the native game in a full-screen landscape NativeActivity and connects it to Android
 * services the native side calls through public methods. onCreate sets up the window, publishes
 * the activity through the static Instance, and builds IAPBridge and vcbootbridge. It then either
 * asks for storage permission or reports the permission as already granted. Native code shows
 * system dialogs, whose chosen button is reported back to vcbootbridge as a stored long value. It
 * can also start inputactivity, then poll isInputShown and getInputText for the typed text.
 * Lifecycle, focus and volume-key hooks keep re-hiding the system bars one second later.
 */
package com.ixvetor.nba2k17android;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.NativeActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.adjust.sdk.Adjust;
import com.ixvetor.vclibrary.util.IAPBridge;
import com.ixvetor.vclibrary.util.vcbootbridge;

import ru.lenovo.banner_2;

public class gameactivity extends NativeActivity {
	
	private final static String TAG = "nba2k17android.GameActivity";
	private IAPBridge mIAPBridge;
	private vcbootbridge mvcbootbridge;
	private Handler mHandler;
	private String mDeviceName;
	/**
	 * True from showInput until onActivityResult recognises the inputactivity result.
	 */
	private boolean mInputShown;
	/**
	 * Null while input is showing. Afterwards it holds the typed text, or null when inputactivity
	 * closed without an editor action marking input done.
	 */
	private String mInputString;
	/**
	 * Set in onCreate and never cleared, so it stays null until the first onCreate. DialogRunnable
	 * builds every dialog on it.
	 */
	private static gameactivity Instance = null;
	/**
	 * Shared by both request sites and matched in onRequestPermissionsResult; write and read are
	 * always requested together.
	 */
	private static final int RC_PERMISSION_EXTERNAL_STORAGE = 1;
	
	public final static gameactivity getInstance()
	{
		return Instance;
	}
	
	/**
	 * When the system says a rationale should be shown for either permission, an OK-only
	 * explanation dialog triggers the request. Otherwise the request goes out at once. Either way
	 * the outcome arrives in onRequestPermissionsResult.
	 */
	private void requestStoragePermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        	||  ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            builder.setTitle("Storage permission request");
            builder.setMessage("This title uses external storage for saving data and is required for normal operation, permission is required in order to continue.");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                	ActivityCompat.requestPermissions(gameactivity.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE}, RC_PERMISSION_EXTERNAL_STORAGE);
                }
            });
            // Not cancelable: back would close it without a request, and the game waits for an answer.
            builder.setCancelable(false);
            AlertDialog dialog = builder.create();
            dialog.show();
            Button negative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            negative.setVisibility(View.INVISIBLE);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE}, RC_PERMISSION_EXTERNAL_STORAGE);
        }
    }
	
	public String getAPKPath() {
    	String sourceDir = null;
    	
    	try {
			 ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), 0);
			 // Stays null if the package lookup throws, so callers must handle a null path.
			 sourceDir = appInfo.publicSourceDir;
		 } catch (NameNotFoundException e) {
			 e.printStackTrace();
		 }

    	
    	return sourceDir;
    }
    
    public String getInputText()
    {
    	return mInputString;
    }
    
    public int getVersionCode()
    {
    	// Falls back to 1 when the package lookup fails.
    	int versionCode = 1;
    	
    	try {
    		PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
    		versionCode = info.versionCode;
    	} catch (PackageManager.NameNotFoundException e) {
    		Log.d(TAG, "cannot get package info.");
    	}
    	
    	return versionCode;
    }
	
	public void hideKeyboard()
	{
		InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
	}
	
	/**
	 * Runs hideNavigationBarImmediately one second later on mHandler, which onCreate creates, so
	 * this needs onCreate to have run first. Each call posts another run, and none are cancelled.
	 */
	public void hideNavigationBar()
	{
		mHandler.postDelayed(new Runnable() {
			 public void run() {
				hideNavigationBarImmediately();
			 }
		 }, 1000);
	}
	
	public void hideNavigationBarImmediately() {
		int uiOpts = 0; 
		// From KitKat on, the hide-navigation and immersive-sticky flags hide the navigation bar
		// so it only reappears briefly on a swipe. Older versions only go full screen over the
		// status bar.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {
			uiOpts = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					 | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					 | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
		             | View.SYSTEM_UI_FLAG_FULLSCREEN
		             | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
		             | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		} else {
			uiOpts = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					 | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					 | View.SYSTEM_UI_FLAG_FULLSCREEN;
		}
		View decorView = getWindow().getDecorView ();
		decorView.setSystemUiVisibility(uiOpts);
		ActionBar actionBar = getActionBar();
		if( actionBar != null ) {
			actionBar.hide();
		}
	}
	
	public boolean isInputShown()
	{
		return mInputShown;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		boolean handled = false;
		
		// Dispatches on resultCode, not requestCode. inputactivity always returns RETCODE with an
		// InputActivityID extra, and that pair identifies its result.
		switch(resultCode)
		{
		case inputactivity.RETCODE:
			if(data != null && data.getExtras() != null && data.getExtras().getString("InputActivityID") != null)
			{
				handled = true;
				Log.d(TAG, "input finished.");
				mInputShown = false;
				// May be null when inputactivity finished without input done.
				mInputString = data.getExtras().getString("InputValue");
			}
			break;
		}
		
		// Results that are not input go to IAPBridge first. Only if it declines do they reach
		// vcbootbridge and the superclass.
		if(!handled)
		{
			handled = mIAPBridge.handleActivityResult(requestCode, resultCode, data);
			if(handled)
				Log.d(TAG, "onActivityResult handled by IABUtil.");
		}
		
		if(!handled)
		{
			vcbootbridge.nativeOnActivityResult(this, requestCode, resultCode, data);
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		banner_2.lenovo(this);
		
		// Must precede super.onCreate, because NativeActivity installs its content view there and
		// window features cannot be requested after that.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		mInputShown = false;
		mHandler = new Handler();
		hideNavigationBarImmediately();
		
		super.onCreate(savedInstanceState);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		
		Log.d(TAG, getResources().getConfiguration().locale.getDisplayName());
		
		mDeviceName = Build.MANUFACTURER + " " + Build.MODEL;
		Log.d(TAG, mDeviceName);
		
		Instance = this;
		Log.d(TAG, "activity created");
		hideNavigationBar();
		
		// Both bridges exist before the permission check, because either branch below, or the
		// later permission callback, writes to mvcbootbridge.
		mIAPBridge = new IAPBridge(this);
		mvcbootbridge = new vcbootbridge(this);
		// The request starts if either permission is missing. Only when both are already granted
		// is the outcome reported as received and granted right away.
		if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED ) {
            requestStoragePermission();
        }
        else
        {
            mvcbootbridge.setPermissionReceived(true);
            mvcbootbridge.setPermissionGranted(true);
        }
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
				
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The superclass result is ignored and false is always returned. Volume keys also schedule
		// a re-hide of the bars.
		super.onKeyUp( keyCode, event );
		
		if( keyCode == KeyEvent.KEYCODE_VOLUME_UP ||
			keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ) {
			hideNavigationBar();
		}
		return false;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Adjust.onPause();
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    	switch (requestCode)
    	{
    		case RC_PERMISSION_EXTERNAL_STORAGE:
    			// Only grantResults[0], the write permission, decides. For example, {GRANTED,
    			// DENIED} counts as granted. An empty array, from an interrupted request, takes
    			// the denied path.
    			if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
    			{
    				mvcbootbridge.setPermissionReceived(true);
                    mvcbootbridge.setPermissionGranted(true);
    			}
    			else//permission rejected, ask again
    			{
                    // While a rationale is still allowed, the dialog and request repeat after
                    // every denial. Once the system stops allowing it, the game is told the answer
                    // was received but denied.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            || ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                        builder.setTitle("Storage permission request");
                        builder.setMessage("This title uses external storage for saving data and is required for normal operation, permission is required in order to continue.");
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            	ActivityCompat.requestPermissions(gameactivity.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE}, RC_PERMISSION_EXTERNAL_STORAGE);
                            }
                        });
                        builder.setCancelable(false);
                        AlertDialog dialog = builder.create();
                        dialog.show();
                        Button negative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                        negative.setVisibility(View.INVISIBLE);
                    } else {
                        //the user has explicitly asked us not to ask for permission again via system UI.
                    	mvcbootbridge.setPermissionReceived(true);
                        mvcbootbridge.setPermissionGranted(false);
                    }
    			}
    			break;	
    	}
    }
	
	@Override
	public void onResume() {
		super.onResume();
		Adjust.onResume();
		// Re-hides the bars after every resume, since leaving and returning can show them again.
		hideNavigationBar();
	}
	
	@Override
	public void onWindowFocusChanged( boolean hasFocus ) {
		super.onWindowFocusChanged( hasFocus );
		// Only gaining focus re-hides. Losing focus to a dialog or the keyboard leaves the bars
		// alone.
		if( hasFocus ) {
			hideNavigationBar();
		}
	}
	
	/**
	 * Runs on the UI thread with the values native code passed in. The two long values are handed
	 * back unchanged to nativeOnSystemDialogResult to say which button was chosen.
	 */
	public class DialogRunnable implements Runnable {
		
		public String mTitle;
		public String mMessage;
		public String mYes;
		public String mNo;
		public long mOnYesAddr;
		public long mOnNoAddr;
		public boolean mTwoButton;
		/**
		 * Guards the one-button dialog so mOnYesAddr is reported at most once per dialog.
		 */
		private boolean mReported;
		
		DialogRunnable( String title, String message, String yes, String no, long onYes, long onNo, boolean twoButton ) {
			this.mTitle = title;
			this.mMessage = message;
			this.mYes = yes;
			this.mNo = no;
			this.mOnYesAddr = onYes;
			this.mOnNoAddr = onNo;
			this.mTwoButton = twoButton;
		}
		
		// Tapping OK also dismisses the one-button dialog, and back also cancels and dismisses it,
		// so only the first of its listeners reports mOnYesAddr.
		private void reportYesOnce() {
			if( !mReported ) {
				mReported = true;
				vcbootbridge.getInstance().nativeOnSystemDialogResult( mOnYesAddr );
			}
		}
		
		public void run() {
			
			// The two-button dialog reports only through its buttons. Pressing back cancels it
			// with no listener set, so neither value is reported then.
			if( mTwoButton ) {
				new AlertDialog.Builder(new ContextThemeWrapper(gameactivity.getInstance(), R.style.ThemedDialog ))
				.setTitle(mTitle)
				.setMessage(mMessage)
				.setPositiveButton(mYes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					vcbootbridge.getInstance().nativeOnSystemDialogResult( mOnYesAddr );
				}})
				.setNegativeButton(mNo, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					vcbootbridge.getInstance().nativeOnSystemDialogResult( mOnNoAddr );
				}})
				.create().show();
				
			} else {
				new AlertDialog.Builder(new ContextThemeWrapper(gameactivity.getInstance(), R.style.ThemedDialog ))
				.setTitle(mTitle)
				.setMessage(mMessage)
				.setPositiveButton(mYes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					reportYesOnce();
				}})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					reportYesOnce();
				}})
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					reportYesOnce();
				}})
				.create().show();
			}
		}
	};
	
	/**
	 * Callable from any thread, since the dialog is posted to the UI thread. The empty no-text and
	 * zero onNo value are never used, because twoButton is false.
	 */
	public void showDialogOK( String title, String message, String yes, long onYesAddr ) {
		
		this.runOnUiThread( new DialogRunnable( 
					title,
					message,
					yes,
					"",
					onYesAddr,
					0,
					false ) );
	}
	
	public void showDialogYesNo( String title, String message, String yes, String no, long onYesAddr, long onNoAddr ) {
		
		this.runOnUiThread( new DialogRunnable( 
				title,
				message,
				yes,
				no,
				onYesAddr,
				onNoAddr,
				true ) );
	}
	
	public void showInput( String initValue, String filtersValue ) {
		
		Log.d(TAG, "Showing system input...");
	
		// Cleared before launch so a poller never reads the previous answer while isInputShown is
		// true.
		mInputString = null;
		mInputShown = true;
		
		Intent intent = new Intent( this, inputactivity.class );
		intent.putExtra("InitValue", initValue );
		intent.putExtra("FiltersValue", filtersValue);
			
		// Request code 1 plays no part in recognising the result; onActivityResult matches on the
		// result code instead.
		startActivityForResult(intent, 1);
	}
	
	public void showKeyboard()
	{
		InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Shown for the focused view, which serves the input.
		imm.showSoftInput(getCurrentFocus(), InputMethodManager.SHOW_FORCED);
	}
	
	static {
		// Load required libraries.
		System.loadLibrary("gnustl_shared");
		// Runs once when the class is first initialised, before any instance exists. A missing
		// library throws UnsatisfiedLinkError and the class fails to load.
		System.loadLibrary("ssl");
		System.loadLibrary("curl");
	}
}
