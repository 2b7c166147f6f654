/*
 * Drives the expansion-file download and verification flow for a host activity through one shared
 * instance. onCreate stores the activity and builds a full-screen progress dialog on the UI
 * thread. onStart then checks the download database and the main expansion file, and either marks
 * the work done or asks the user to start downloading. The downloader service reports progress and
 * state back through the client stub, and its completed state starts a background native check of
 * the file. mCompleted, exposed by isDone, becomes 1 once nothing needs downloading or validation
 * passes. The lifecycle methods touch the stub only while it is 0.
 */
package com.ixvetor.nba2k17android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Messenger;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.google.android.vending.expansion.downloader.impl.DownloadInfo;
import com.google.android.vending.expansion.downloader.impl.DownloadsDB;
import com.ixvetor.vclibrary.util.vcbootbridge;

import java.io.File;

public class expansiondownload implements IDownloaderClient
{
	/**
	 * Shared instance; initializeDownloadUI hands THIS to the client stub, so service callbacks
	 * reach the object that GetDownloader returns.
	 */
	private static expansiondownload THIS = null;
	
	/**
	 * Creates the instance lazily on the first call and returns the same object on every later
	 * call.
	 */
	public static expansiondownload GetDownloader(){
		if(THIS == null ){
			THIS = new expansiondownload();
		}
		
		return THIS;
	}
	
	/**
	 * Receives callbacks from the downloader service; it is created in initializeDownloadUI and
	 * connected or disconnected by the lifecycle methods.
	 */
	private IStub mDownloaderClientStub;
    private TextView mStatusText;
    private TextView mProgressFraction;
    private TextView mProgressPercent;
    private TextView mAverageSpeed;
    private TextView mTimeRemaining;
    private View mDashboard;
    private View mCellMessage;
    private Button mPauseButton;
    private Button mWiFiSettingsButton;

    /**
     * True while the pause button shows the resume label; the pause click handler reads it to
     * choose between continuing and pausing.
     */
    private boolean mStatePaused;
    /**
     * Last state passed to setState, kept so the status text is only rewritten when the state
     * actually changes.
     */
    private int mState;
    private Activity mActivity;
	private IDownloaderService mRemoteService;
	private ProgressBar mPB;
	/**
	 * Set once the download dialog has been shown; onPause and onResume only disconnect or
	 * reconnect the stub after this point.
	 */
	private boolean mStarted = false;
	/**
	 * Full-screen download dialog; it is static, so it is shared by every use and replaced each
	 * time initializeDownloadUI runs.
	 */
	static Dialog dialog;
	/**
	 * 0 while a download or validation is pending, 1 once the expansion file is known to be
	 * usable; returned by isDone.
	 */
	private int mCompleted;
    static private final float SMOOTHING_FACTOR = 0.005f;
    
    
    /**
     * Returns the installed versionCode of the activity's own package, or 0 if the package manager
     * cannot find that package.
     */
    static public int GetVersionCode(Activity act)
    {
        PackageManager pm = act.getPackageManager();
        PackageInfo pi = null;
        try {
			pi = pm.getPackageInfo(act.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
		return pi.versionCode;
    }
    
    /**
     * One expansion file to check: whether it is the main or patch file, its version and its
     * expected byte size. The no-argument form starts as a main file of version 1 with size 0, and
     * validateXAPKFiles skips any entry whose size is 0.
     */
    private static class XAPKFile {
        public boolean mIsMain;
        public int mFileVersion;
        public long mFileSize;
        XAPKFile() {
        	mIsMain = true;
        	mFileVersion = 1;
        	mFileSize = 0;
        }
        XAPKFile(
                boolean isMain, int fileVersion, long fileSize) {
            mIsMain = isMain;
            mFileVersion = fileVersion;
            mFileSize = fileSize;
        }
    }
    
    /**
     * Filled by PopulateXAPKs from the download database and read by validateXAPKFiles; null until
     * the first populate that finds records.
     */
    static private XAPKFile[] xAPKs;
    
    /**
     * Rebuilds xAPKs from the downloader's database entries, taking each size from the recorded
     * total bytes and each version from the file name.
     */
    private void PopulateXAPKs(){
    	DownloadsDB db = DownloadsDB.getDB(mActivity.getApplicationContext());
    	final int versionCode = db.getLastCheckedVersionCode();
    	Log.d(LOG_TAG,"populate xapks"+versionCode+":"+db.getDownloads());
    	// -1 means no version has been checked yet, so xAPKs is left as it was; on a first run it
    	// stays null, and validation then fails into the no-match prompt.
    	if(versionCode==-1){
    		return;
    	}    
    	final DownloadInfo[] downloadInfos = db.getDownloads();
    	// With no download records, xAPKs also keeps its previous value.
    	if(downloadInfos!=null){
    		xAPKs = new XAPKFile[downloadInfos.length];
    		for(int i = 0;i<downloadInfos.length;++i){
    			XAPKFile apk = new XAPKFile();
    			apk.mFileSize = downloadInfos[i].mTotalBytes;
    			String fileName = downloadInfos[i].mFileName;
    			// Strips the prefix together with its dot: 'main.12.pkg.obb' becomes '12.pkg.obb'
    			// after substring(5), and 'patch.3.pkg.obb' becomes '3.pkg.obb' after
    			// substring(6).
    			if(fileName.startsWith("main")){
    				apk.mIsMain = true;
    				fileName = fileName.substring(5);
    			}else if(fileName.startsWith("patch")){
    				apk.mIsMain = false;
    				fileName = fileName.substring(6);
    			}    			
    			// Keeps the text before the next dot, so '12.pkg.obb' yields version 12; a name
    			// without either prefix must itself start with the version digits before its first
    			// dot.
    			fileName = fileName.substring(0,fileName.indexOf('.'));
    			apk.mFileVersion = Integer.parseInt(fileName);    			
    			xAPKs[i] = apk;
    		}
    	}
    	db.close();
    }
    
    /**
     * Builds the download UI; it must run on the UI thread, which onCreate ensures by posting it
     * with runOnUiThread.
     */
    private void initializeDownloadUI() {
    	// The stub routes service callbacks to the shared instance and names downloadservice as
    	// the service to bind to.
    	mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(THIS, downloadservice.class);
    	// The dialog is not cancelable, so the back key cannot dismiss it while a download or
    	// validation is pending.
    	dialog = new Dialog(mActivity,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    	dialog.setContentView(R.layout.download);
    	dialog.setTitle("ddd");
    	dialog.setCancelable(false);
        mPB = (ProgressBar)dialog.findViewById(R.id.progressBar);
        mStatusText = (TextView)dialog.findViewById(R.id.statusText);
        mProgressFraction = (TextView)dialog.findViewById(R.id.progressAsFraction);
        mProgressPercent = (TextView)dialog.findViewById(R.id.progressAsPercentage);
        mAverageSpeed = (TextView)dialog.findViewById(R.id.progressAverageSpeed);
        mTimeRemaining = (TextView)dialog.findViewById(R.id.progressTimeRemaining);
        mDashboard = dialog.findViewById(R.id.downloaderDashboard);
        mCellMessage = dialog.findViewById(R.id.approveCellular);
        mPauseButton = (Button)dialog.findViewById(R.id.pauseButton);
        mWiFiSettingsButton = (Button)dialog.findViewById(R.id.wifiSettingsButton);
        
        // Toggles between pause and continue on the service; before onServiceConnected sets
        // mRemoteService the request is skipped, but the button label still flips.
        mPauseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (null != mRemoteService) {
                    if (mStatePaused) {
                        mRemoteService.requestContinueDownload();
                    } else {
                        mRemoteService.requestPauseDownload();
                    }
                }
                setButtonPausedState(!mStatePaused);
            }
        });
        
        mWiFiSettingsButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                mActivity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
        
        Button resumeOnCell = (Button)dialog.findViewById(R.id.resumeOverCellular);
        // Grants permission to download over cellular, resumes the download and hides the cellular
        // prompt; it calls mRemoteService, which onServiceConnected sets.
        resumeOnCell.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                mRemoteService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
                mRemoteService.requestContinueDownload();
                mCellMessage.setVisibility(View.GONE);
            }
        });
        
        // The dialog starts hidden and is shown only once a download starts or the no-match case
        // is reached.
        dialog.hide();
        // onStart is called here because it does nothing while the stub is null, and the stub
        // exists only from this method on.
        onStart();
    }

    /**
     * Records the paused flag and shows the resume label while paused and the pause label
     * otherwise.
     */
    private void setButtonPausedState(boolean paused) {
        mStatePaused = paused;
        int stringResourceID = paused ? R.string.text_button_resume :
            R.string.text_button_pause;
        mPauseButton.setText(stringResourceID);
    }
    
    /**
     * Repeated states are ignored, so the status text is only set on a real change.
     */
    private void setState(int newState) {
        if (mState != newState) {
            mState = newState;
        	mStatusText.setText(Helpers.getDownloaderStringResourceIDFromState(newState));
        }
    }
    
    /**
     * Asks the user to start the download. The positive button builds a pending intent that
     * relaunches the host activity and lets the downloader library start the service if a download
     * is required; the negative button exits the game through native code.
     */
    private void showDialog(final String title,final String message){
        new AlertDialog.Builder(mActivity)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(mActivity.getResources().getString (R.string.text_dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
               //get intent
            	try {
     			    // Copies the launch action and categories into a new intent for the same
     			    // activity class, so tapping the download notification opens the activity as a
     			    // normal launch would.
     			    Intent launchIntent = mActivity.getIntent();
     				Intent intentToLaunchThisActivityFromNotification = 
     				        new Intent(mActivity, mActivity.getClass());
				// CLEAR_TOP clears any activities above an existing instance of this activity when
				// the notification opens it.
				intentToLaunchThisActivityFromNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
						Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intentToLaunchThisActivityFromNotification.setAction(launchIntent.getAction());
				if (launchIntent.getCategories() != null) {
					for (String category : launchIntent.getCategories()) {
						intentToLaunchThisActivityFromNotification.addCategory(category);
					}
				}
				// Build PendingIntent used to open this activity from Notification
				PendingIntent pendingIntent = 
					    PendingIntent.getActivity(mActivity, 
					    0, intentToLaunchThisActivityFromNotification, 
					        PendingIntent.FLAG_UPDATE_CURRENT);
				// Request to start the download
				int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(mActivity,
				        pendingIntent, downloadservice.class);
				  // The DownloaderService has started downloading the files, show progress
				  if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
					  // A download or license check is needed: connect the stub for callbacks,
					  // show the progress dialog, and set mStarted so pause and resume manage the
					  // connection from now on.
					  Log.d(LOG_TAG, "LVL Check or Download Required.");
				          
				          mDownloaderClientStub.connect(mActivity);
				          dialog.show();
				          mStarted = true;
				          
				  }else{
		          	// no need to download
					    mCompleted = 1;
		          		// The service found nothing to download, so mCompleted is set to 1 first
		          		// and reset to 0 below if the main file for the last checked version is
		          		// missing or there are no download records.
		          		Log.e(LOG_TAG,"validation finish, no need to download");
		          		DownloadsDB db = DownloadsDB.getDB(mActivity.getApplicationContext());
			        	DownloadInfo[] downloadInfos = db.getDownloads();
						Log.e(LOG_TAG,"last checked version code: "+db.getLastCheckedVersionCode());
			        	String fileName = Helpers.getExpansionAPKFileName(mActivity,
			    						true, db.getLastCheckedVersionCode());
				        String myFullName = Helpers.generateSaveFileName(mActivity,fileName);
						File myFile = new File(myFullName);
						boolean fileExist = myFile.exists();
			        	// Either case means the expected data is absent; the dialog is shown
			        	// behind the no-match prompt, whose only button exits the game.
			        	if(!fileExist || downloadInfos==null){
			        		
			        		mCompleted = 0;
			        		mStarted = true;
			        		dialog.show();
			        		noMatchingAPK();
			        	}
				  }
			} catch (PackageManager.NameNotFoundException e) {
				Log.e(LOG_TAG,"Cannot find own package!");
				e.printStackTrace();
			}
			
				
			}
        })
        .setNegativeButton(mActivity.getResources().getString(R.string.text_dialog_cancel), new DialogInterface.OnClickListener() {            
            @Override
            public void onClick(DialogInterface dialog, int which) {   
            	vcbootbridge.nativeExitGame();   
            }
        })
        .setCancelable(false)
        .create()
        .show();
		}
    
    /**
     * Lets the caller poll whether it may proceed: 0 while work remains, 1 when the expansion data
     * is ready.
     */
    public int isDone(){
    	return mCompleted;
    }
    
    /**
     * Tells the user that no matching data was found; the prompt cannot be cancelled and its only
     * button exits the game natively.
     */
    public void noMatchingAPK(){
        
        new AlertDialog.Builder(mActivity)
        .setTitle(mActivity.getResources().getString (R.string.text_title_download))
        .setMessage(mActivity.getResources().getString (R.string.text_nomatch_data))
        .setNegativeButton(mActivity.getResources().getString(R.string.text_dialog_confirm), new DialogInterface.OnClickListener() {            
            @Override
            public void onClick(DialogInterface dialog, int which) {   
            	
            	vcbootbridge.nativeExitGame();   
            }
        })
        .setCancelable(false)
        .create()
        .show();
    }
    
    /**
     * Resets the flags and stores the activity that every other method uses. The UI is built later
     * on the UI thread, so the views and the stub stay null until that runnable has run.
     */
    public void onCreate(Activity activity) {
    	mActivity = activity;
    	mCompleted = 0;
    	mDownloaderClientStub = null;
    	mStarted = false;
		mActivity.runOnUiThread(new Runnable() {
			@Override
            public void run() {
				initializeDownloadUI();
            }
		});
		Log.d(LOG_TAG,"expansion downloader initialized");
    }

    /**
     * Cancels any native validation in progress before the stub is released.
     */
    public void onDestroy() {
        vcbootbridge.nativeCancelValidatingBinFile();
        // Stop and pause skip the disconnect once the work is done, so the stub is released here.
        if(mDownloaderClientStub != null)
        	mDownloaderClientStub.disconnect(mActivity);
    }

    /**
     * Updates the speed, time remaining, bar and percentage from the progress report sent by the
     * service.
     */
    public void onDownloadProgress(DownloadProgressInfo progress) {
        mAverageSpeed.setText(mActivity.getString(R.string.kilobytes_per_second,
                Helpers.getSpeedString(progress.mCurrentSpeed)));
        mTimeRemaining.setText(mActivity.getString(R.string.time_remaining,
                Helpers.getTimeRemaining(progress.mTimeRemaining)));
 
        // Shifting right by 8 divides the byte counts by 256 so they fit the int range of
        // ProgressBar: a 3,221,225,472-byte total, above Integer.MAX_VALUE, becomes 12,582,912.
        mPB.setMax((int) (progress.mOverallTotal >> 8));
        mPB.setProgress((int) (progress.mOverallProgress >> 8));
        // Integer percentage rounded down: 1,000 of 3,000 bytes gives 100,000 / 3,000 = 33.
        mProgressPercent.setText(Long.toString(progress.mOverallProgress
                * 100 /
                progress.mOverallTotal));
        mProgressFraction.setText(Helpers.getDownloadProgressString
                (progress.mOverallProgress,
                        progress.mOverallTotal));
    }

    /**
     * Maps each downloader state to the dashboard and cellular-prompt visibility, the pause label
     * and whether the bar is indeterminate, then applies all of them after the switch.
     */
    public void onDownloadStateChanged(int newState) {
        setState(newState);
        boolean showDashboard = true;
        boolean showCellMessage = false;
        boolean paused;
        boolean indeterminate;
        switch (newState) {
            case IDownloaderClient.STATE_IDLE:
                paused = false;
                indeterminate = true;
                break;
            case IDownloaderClient.STATE_CONNECTING:
            case IDownloaderClient.STATE_FETCHING_URL:
                showDashboard = true;
                paused = false;
                indeterminate = true;
                break;
            case IDownloaderClient.STATE_DOWNLOADING:
                paused = false;
                showDashboard = true;
                indeterminate = false;
                break;
                
            // Completion skips the widget updates below: the expansion list is rebuilt from the
            // database and the file is checked in the background.
            case IDownloaderClient.STATE_COMPLETED:
                PopulateXAPKs();
                validateXAPKFiles();
                return;
            
            case IDownloaderClient.STATE_FAILED_UNLICENSED:
            case IDownloaderClient.STATE_FAILED_CANCELED:
            case IDownloaderClient.STATE_FAILED:
                paused = true;
                indeterminate = false;
                break;
            // Shows the cellular prompt in place of the dashboard, as the cellular permission
            // states do, but leaves the button on the pause label.
            case IDownloaderClient.STATE_FAILED_FETCHING_URL:
                showDashboard = false;
                paused = false;
                indeterminate = false;
                showCellMessage = true;
                break;
            case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
            case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
                showDashboard = false;
                paused = true;
                indeterminate = false;
                showCellMessage = true;
                break;
            case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
                paused = true;
                indeterminate = false;
                break;
            case IDownloaderClient.STATE_PAUSED_ROAMING:
            case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
                paused = true;
                indeterminate = false;
                break;
            // Any other state shows the resume label with an indeterminate bar.
            default:
                paused = true;
                indeterminate = true;
                showDashboard = true;
        }

        int newDashboardVisibility = showDashboard ? View.VISIBLE : View.GONE;
        // Visibility is only changed when it differs from the current value.
        if (mDashboard.getVisibility() != newDashboardVisibility) {
            mDashboard.setVisibility(newDashboardVisibility);
        }
        int cellMessageVisibility = showCellMessage ? View.VISIBLE : View.GONE;
        if (mCellMessage.getVisibility() != cellMessageVisibility) {
            mCellMessage.setVisibility(cellMessageVisibility);
        }

        // The status text follows the dashboard, so it is hidden whenever the cellular prompt
        // replaces the dashboard.
        mStatusText.setVisibility(newDashboardVisibility);
        mPB.setIndeterminate(indeterminate);
        setButtonPausedState(paused);
    }

    /**
     * Called once the stub has bound to the service: the messenger is wrapped in a proxy for
     * pause, continue and flag requests, then the stub's messenger is registered so the service
     * sends its callbacks to this client.
     */
    public void onServiceConnected(Messenger m) {
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
        mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
    }

    /**
     * Decides whether a download is needed; it does nothing once the work is done or before
     * initializeDownloadUI has created the stub, and the check runs on the UI thread because it
     * may show or hide dialogs.
     */
    public void onStart()
    {
    	Log.d(LOG_TAG, "on start");
      if (mCompleted == 0 && mDownloaderClientStub != null){
          Log.d(LOG_TAG, "staring");
          
    		  mActivity.runOnUiThread(new Runnable() {
    			  @Override
    			  public void run() {
    		          boolean needDownload = false;		          
		          
    		        	DownloadsDB db = DownloadsDB.getDB(mActivity.getApplicationContext());
    		        	DownloadInfo[] downloadInfos = db.getDownloads();
    		        	
    		        	// A download is needed when there are no download records, when the last
    		        	// checked version differs from the installed versionCode (for example 5
    		        	// against 6), or when the main expansion file for the last checked version
    		        	// is missing.
    		        	if(downloadInfos == null){
    		        		needDownload = true;
    		        	}else{
    		        		 //get version
    		        		
    		        		if ( db.getLastCheckedVersionCode() != GetVersionCode(mActivity)){ 
    		        			needDownload = true;
    		        		}
    		        		
    		        		// The path is built from the last checked version rather than the
    		        		// installed one, so a version change is caught by the test above, not
    		        		// here.
    		        		String fileName = Helpers.getExpansionAPKFileName(mActivity,
    		    						true, db.getLastCheckedVersionCode());
    		        		Log.d(LOG_TAG,"check expansion file existence:"+fileName);
    		        		String myFullName = Helpers.generateSaveFileName(mActivity,fileName);
    						File myFile = new File(myFullName);
    						boolean fileExist = myFile.exists();
    			        	if(fileExist == false) needDownload = true;
    		        	}
    		        	Log.d(LOG_TAG, "downloadInfos:"+downloadInfos+" : versioncode:<"+db.getLastCheckedVersionCode()+":"+GetVersionCode(mActivity));
    		        	if (needDownload) {
    		        		
    		        		showDialog(
    		        				mActivity.getResources().getString (R.string.text_title_download),
    		        				mActivity.getResources().getString (R.string.text_prompt_start_download)
   		        					);
    		        		
    		            
    		        	}else{
    		        		// no need to download
    		        		mCompleted = 1;
    		        		// mCompleted is now 1, so later lifecycle calls leave the stub alone,
    		        		// and the dialog stays hidden.
    		        		dialog.hide();
    		        		Log.d(LOG_TAG,"no need download");    		        		
    		        	}
    			  }}
    		  );
      		}
    }

    /**
     * Disconnects only while work remains; after completion the stub is released in onDestroy.
     */
    public void onStop() {
    	if(mCompleted == 0 && mDownloaderClientStub != null )
    		mDownloaderClientStub.disconnect(mActivity);
    }

    /**
     * Disconnects only while work remains and after the download dialog has been shown; onResume
     * reconnects under the same conditions.
     */
    public void onPause() {
    	if(mCompleted == 0 &&  mDownloaderClientStub != null && mStarted )
    		mDownloaderClientStub.disconnect(mActivity);
    }

    public void onResume() {
    	
    	if(mCompleted == 0 &&  mDownloaderClientStub != null && mStarted)
    		mDownloaderClientStub.connect(mActivity);
    }

    /**
     * Checks the downloaded file in an AsyncTask: the UI switches to a verifying view, the check
     * runs off the UI thread, and the result either ends the flow or deletes the files and starts
     * the prompt again.
     */
    void validateXAPKFiles() {
        AsyncTask<Object, DownloadProgressInfo, Boolean> task =
                new AsyncTask<Object, DownloadProgressInfo, Boolean>() {

                    @Override
                    protected void onPreExecute() {
                        mDashboard.setVisibility(View.VISIBLE);
                        mPB.setVisibility(View.VISIBLE);
                        mPB.setIndeterminate(false);
                        mCellMessage.setVisibility(View.GONE);
                        mStatusText.setText(R.string.text_verifying_download);
                        // During verification the pause button cancels the native check instead of
                        // pausing; onPostExecute puts the pause handler back after a failure.
                        mPauseButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            	vcbootbridge.nativeCancelValidatingBinFile();
                            }
                        });
                        mPauseButton.setText(R.string.text_button_cancel_verify);
                        super.onPreExecute();
                    }

                    @Override
                    protected Boolean doInBackground(Object... params) {
                        boolean result = true;
                        // A missing expansion list counts as failure, which onPostExecute turns
                        // into the no-match prompt.
                        if (xAPKs == null) return false;
                        for (XAPKFile xf : xAPKs) {
                            if (0 == xf.mFileSize) continue;
                            String fileName = Helpers.getExpansionAPKFileName(mActivity,xf.mIsMain, xf.mFileVersion);
                            
                            // The file must exist with exactly the recorded size; the last
                            // argument is false, so nothing is deleted here.
                            if (!Helpers.doesFileExist(mActivity, fileName,
                            		xf.mFileSize, false)){
                                return false;
                            }
                            String fileFullName = Helpers.generateSaveFileName(mActivity,fileName);
                            
                            result = vcbootbridge.nativeValidateBinFile(fileFullName);
                            
                            // Stops after the first entry with a non-zero size, so only that file
                            // goes to native validation; if every size is 0, the result stays
                            // true.
                            break;
                        }
                        return result;
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        // On success mCompleted becomes 1, so isDone reports 1, and the dialog is
                        // hidden.
                        if (result) {
                            mStatusText.setText(R.string.text_validation_complete);
                            mCompleted = 1;
                            mDashboard.setVisibility(View.GONE);
                            dialog.hide();
                            
                        } else {
                        	
                        	// A null list leads to the exit-only no-match prompt; otherwise the
                        	// user is offered a retry.
                        	if(xAPKs == null){
                        		 noMatchingAPK();
                        	}else{
                        	
	                            mDashboard.setVisibility(View.VISIBLE);
	                            mStatusText.setText(R.string.text_validation_failed);
	                            new AlertDialog.Builder(mActivity)
	                            .setTitle(mActivity.getResources().getString (R.string.text_validation_failed))
	                            .setMessage(mActivity.getResources().getString (R.string.text_prompt_retry_download))
	                            .setPositiveButton(mActivity.getResources().getString(R.string.text_dialog_confirm), new DialogInterface.OnClickListener() {
	                                // Confirm only closes the prompt; the retry itself is driven
	                                // by the onStart call below.
	                                public void onClick(DialogInterface dialog, int whichButton) {
	                                }
	                            })
	                            .setNegativeButton(mActivity.getResources().getString(R.string.text_dialog_cancel), new DialogInterface.OnClickListener() {
	                                public void onClick(DialogInterface dialog, int whichButton) {
	                                	vcbootbridge.nativeExitGame();
	                                }
	                            })
	                            .setCancelable(false)
	                            .create()
	                            .show();
	                            // An expected size of 1 with deletion enabled makes the library
	                            // delete any file whose size is not one byte, so the next check
	                            // treats the expansion file as missing.
	                            for (XAPKFile xf : xAPKs) {
	                                String fileName = Helpers.getExpansionAPKFileName(mActivity,
	                                		xf.mIsMain, xf.mFileVersion);
	                                Helpers.doesFileExist(mActivity, fileName, 1, true);
	                            }
	                            // With the file gone and mCompleted still 0, onStart finds that a
	                            // download is needed and shows the start prompt again.
	                            onStart();
	
	                            
	                            
	                            // Restores the pause and continue toggle that onPreExecute
	                            // replaced, then shows it in its paused state.
	                            mPauseButton.setOnClickListener(new View.OnClickListener() {
	                                public void onClick(View view) {
	                                    if (null != mRemoteService) {
	                                        if (mStatePaused) {
	                                            mRemoteService.requestContinueDownload();
	                                        } else {
	                                            mRemoteService.requestPauseDownload();
	                                        }
	                                    }
	                                    setButtonPausedState(!mStatePaused);
	                                }
	                            });
	                            setButtonPausedState(true);
                        	}
                            
                        }
                        super.onPostExecute(result);
                    }

                    // Forwards a progress value to the download display.
                    @Override
                    protected void onProgressUpdate(DownloadProgressInfo... values) {
                        onDownloadProgress(values[0]);
                        super.onProgressUpdate(values);
                    }                   
                };
        task.execute(new Object());
    }
    /**
     * Tag used for every log line written by this class.
     */
    private static final String LOG_TAG = "OBBDownloader";
	
}
