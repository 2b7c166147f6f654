/*
 * Supplies the expansion-file downloader service base class with its alarm receiver class name,
 * licensing public key and salt through these overridden getters.
 */
package com.ixvetor.nba2k17android;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class downloadservice extends DownloaderService {
	@Override
	public String getAlarmReceiverClassName() {
		return alarmreceiver.class.getName();
	}


	@Override
	public String getPublicKey() {
		return BASE64_PUBLIC_KEY;
	}

	@Override
	public byte[] getSALT(){
		return SALT;
	}

	private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
		private static final byte[] SALT = new byte[20];


}
