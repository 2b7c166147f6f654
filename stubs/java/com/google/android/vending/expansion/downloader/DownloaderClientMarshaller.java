// Stand-in for the expansion downloader library, which no registry serves: starts the download
// service when the files are not all there, and links a client to it.
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.google.android.vending.expansion.downloader.impl.DownloadInfo;
import com.google.android.vending.expansion.downloader.impl.DownloadsDB;

public class DownloaderClientMarshaller {
	public static final int NO_DOWNLOAD_REQUIRED = 0;
	public static final int DOWNLOAD_REQUIRED = 1;
	public static final int MSG_ONDOWNLOADSTATE_CHANGED = 1;

	/**
	 * No download when the records are for the installed versionCode and every recorded file is
	 * there at its size. The stand-in service shows no notification, so notificationClient is
	 * not used.
	 */
	public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
			Class<?> serviceClass) throws NameNotFoundException {
		int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		DownloadsDB db = DownloadsDB.getDB(context);
		DownloadInfo[] infos = db.getDownloads();
		boolean required = infos == null || db.getLastCheckedVersionCode() != versionCode;
		db.close();
		for (int i = 0; !required && i < infos.length; i++)
			required = !Helpers.doesFileExist(context, infos[i].mFileName, infos[i].mTotalBytes, false);
		if (!required)
			return NO_DOWNLOAD_REQUIRED;
		// Starts the service with no extras; the library adds the notification pending intent to
		// this start intent.
		context.startService(new Intent(context, serviceClass));
		return DOWNLOAD_REQUIRED;
	}

	/**
	 * The stub binds to the service on connect and hands the service's state messages to the
	 * client on the main thread.
	 */
	public static IStub CreateStub(final IDownloaderClient client, final Class<?> serviceClass) {
		return new IStub() {
			private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					// Only state changes reach the client here; the library's stub also passes on
					// progress messages.
					if (msg.what == MSG_ONDOWNLOADSTATE_CHANGED)
						client.onDownloadStateChanged(msg.arg1);
				}
			});
			private final ServiceConnection mConnection = new ServiceConnection() {
				public void onServiceConnected(ComponentName name, IBinder service) {
					client.onServiceConnected(new Messenger(service));
				}

				public void onServiceDisconnected(ComponentName name) {
				}
			};
			private boolean mBound;

			public Messenger getMessenger() {
				return mMessenger;
			}

			public void connect(Context c) {
				if (!mBound)
					mBound = c.bindService(new Intent(c, serviceClass), mConnection, Context.BIND_AUTO_CREATE);
			}

			public void disconnect(Context c) {
				if (mBound)
					c.unbindService(mConnection);
				mBound = false;
			}
		};
	}
}
