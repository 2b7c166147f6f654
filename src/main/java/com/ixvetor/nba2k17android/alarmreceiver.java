/*
 * On the alarm broadcast, asks the downloader to start downloadservice if the expansion files are
 * still needed, passing a pending intent that opens gameactivity. A NameNotFoundException from the
 * package lookup is only printed, and then nothing starts.
 */
package com.ixvetor.nba2k17android;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

/**
 * Receives downloadservice's alarm and starts the service again when a download is still needed.
 */
public class alarmreceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			DownloaderClientMarshaller.startDownloadServiceIfRequired(context,
					PendingIntent.getActivity(context, 0, new Intent(context, gameactivity.class), PendingIntent.FLAG_UPDATE_CURRENT), downloadservice.class);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
