/*
 * Drives the expansion-file flow of gameactivity under Robolectric. start() opens the activity and
 * returns its expansiondownload, acceptDownload() binds the real downloadservice and presses the
 * start button, and recordDownload() writes what a finished download leaves. Tests then check
 * dialog texts, progress views, started services or isDone, which is 1 when the files are usable
 * and 0 otherwise.
 */
package com.ixvetor.nba2k17android;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.impl.DownloadsDB;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ExpansionDownloadTest {
	/**
	 * Matches getExpansionAPKFileName for the main file at versionCode 7, the version
	 * GameActivityTest expects the app to report.
	 */
	private static final String MAIN = "main.7.com.ixvetor.nba2k17android.obb";
	private final Application app = RuntimeEnvironment.getApplication();
	private gameactivity activity;

	@Before
	public void newProcess() {
		// expansiondownload keeps its state in static fields, which outlive one test in the same
		// run; clearing them makes each test start like a new process.
		ReflectionHelpers.setStaticField(expansiondownload.class, "THIS", null);
		ReflectionHelpers.setStaticField(expansiondownload.class, "xAPKs", null);
		// AsyncTasks then run at once on the calling thread, so their results are in place before
		// the next assertion.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void click(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	private String latestMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private String text(int id) {
		return ((TextView) expansiondownload.dialog.findViewById(id)).getText().toString();
	}

	// What only a licensed download leaves: its records, and the main file with fileBytes bytes.
	private void recordDownload(int fileBytes) throws IOException {
		// Any read through the downloader's own database creates its tables.
		DownloadsDB.getDB(app).getLastCheckedVersionCode();
		// DownloadsDB offers no insert method, so rows go in through a second connection to the
		// same database file.
		SQLiteDatabase db = app.openOrCreateDatabase("DownloadsDB", 0, null);
		db.execSQL("INSERT INTO metadata VALUES (?)", new Object[] { 7 });
		// The recorded size is 4 bytes; recordDownload(3) then leaves a file that doesFileExist
		// treats as wrong, while recordDownload(4) matches.
		db.execSQL("INSERT INTO downloads VALUES (?, ?)", new Object[] { MAIN, 4 });
		db.close();
		File file = new File(Helpers.generateSaveFileName(app, MAIN));
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), new byte[fileBytes]);
	}

	private expansiondownload start() {
		activity = Robolectric.buildActivity(gameactivity.class).setup().get();
		idle();
		return expansiondownload.GetDownloader();
	}

	private downloadservice acceptDownload() {
		downloadservice service = Robolectric.setupService(downloadservice.class);
		// Makes bindService deliver this service's messenger binder, so the client talks to the
		// very service instance the test drives.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, downloadservice.class), service.onBind(null));
		click(BUTTON_POSITIVE);
		return service;
	}

	// The accepted download completes, having left a main file of fileBytes bytes, or no records when
	// fileBytes is negative.
	private expansiondownload completeDownload(int fileBytes) throws IOException {
		expansiondownload downloader = start();
		acceptDownload();
		if (fileBytes >= 0)
			recordDownload(fileBytes);
		downloader.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
		idle();
		return downloader;
	}

	@Test
	public void acceptedDownloadStartsTheServiceAndShowsTheLicenceRefusal() {
		expansiondownload downloader = start();
		assertEquals(app.getString(R.string.text_prompt_start_download), latestMessage());
		downloadservice service = acceptDownload();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(downloadservice.class.getName(), started.getComponent().getClassName());
		assertTrue(expansiondownload.dialog.isShowing());

		// Runs the start the service received; the test expects it to end in the licence refusal,
		// which reaches the dialog as STATE_FAILED_UNLICENSED.
		service.onStartCommand(started, 0, 1);
		idle();
		assertEquals(app.getString(com.google.android.vending.expansion.downloader.R.string.state_failed_unlicensed), text(R.id.statusText));
		assertEquals(app.getString(R.string.text_button_resume), text(R.id.pauseButton));
		assertEquals(0, downloader.isDone());
	}

	@Test
	public void cancelledDownloadEndsTheGame() {
		start();
		click(BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void presentFilesNeedNoDownload() throws IOException {
		recordDownload(4);
		// The recorded file exists at its 4 bytes, so no download is required and no prompt is
		// shown.
		assertEquals(1, start().isDone());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void progressIsShown() {
		// 4194304 bytes total, 1048576 done, 90000 ms left, 2.048 bytes per ms: 25 percent, 2.048
		// * 1000 / 1024 = 2.00 KB/s, and 90 s as 0:01:30.
		start().onDownloadProgress(new DownloadProgressInfo(4194304, 1048576, 90000, 2.048f));
		assertEquals("25", text(R.id.progressAsPercentage));
		assertEquals("1.00MB / 4.00MB", text(R.id.progressAsFraction));
		assertEquals("2.00 KB/s", text(R.id.progressAverageSpeed));
		assertEquals("Time left: 0:01:30", text(R.id.progressTimeRemaining));
		ProgressBar bar = expansiondownload.dialog.findViewById(R.id.progressBar);
		// The bar counts in units of 256 bytes: 4194304 / 256 = 16384 and 1048576 / 256 = 4096.
		assertEquals(16384, bar.getMax());
		assertEquals(4096, bar.getProgress());
	}

	@Test
	public void completedDownloadIsValidated() throws IOException {
		expansiondownload downloader = completeDownload(4);
		assertEquals(1, downloader.isDone());
		assertFalse(expansiondownload.dialog.isShowing());
	}

	@Test
	public void wrongSizeIsDeletedAndTheDownloadOfferedAgain() throws IOException {
		expansiondownload downloader = completeDownload(3);
		// The retry prompt is no longer the latest dialog, so all shown dialogs are searched for
		// it.
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog
				&& app.getString(R.string.text_prompt_retry_download).equals(shadowOf((AlertDialog) d).getMessage().toString())));
		assertFalse(new File(Helpers.generateSaveFileName(app, MAIN)).exists());
		// The 3-byte file against a recorded 4 is deleted, and the start prompt is offered again
		// last.
		assertEquals(app.getString(R.string.text_prompt_start_download), latestMessage());
		assertEquals(0, downloader.isDone());
	}

	@Test
	public void noRecordsGiveTheNoMatchDialogWhichEndsTheGame() throws IOException {
		completeDownload(-1);
		assertEquals(app.getString(R.string.text_nomatch_data), latestMessage());
		click(BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void alarmRestartsTheService() {
		new alarmreceiver().onReceive(app, new Intent());
		// A fresh database has no records, so startDownloadServiceIfRequired starts the service.
		assertEquals(downloadservice.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
