// Stand-in for the expansion downloader library, which no registry serves: the record of one
// expansion file.
package com.google.android.vending.expansion.downloader.impl;

public class DownloadInfo {
	public String mFileName;
	public long mTotalBytes;

	public DownloadInfo(String fileName, long totalBytes) {
		mFileName = fileName;
		mTotalBytes = totalBytes;
	}
}
