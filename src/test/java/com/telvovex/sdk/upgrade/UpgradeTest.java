/*
 * Runs the upgrade check that platform.init performs when the server publishes a newer version.
 * startInit builds a fresh platform and starts init without waiting, and the "nox_upgrade" dialog
 * is found and clicked by view name. ShadowDownloadManager holds the system downloads: fetch
 * writes the published body to a request's destination and marks it done, and finish sets a status
 * and broadcasts completion. The SDK's state is read back from the "Upgrade" preferences: 1909
 * once the installer is started, 1911 after a failed download, 1916 after a digest mismatch. Init
 * answers 1005 when an optional upgrade ends, while quitting a forced one kills the process.
 */
package com.telvovex.sdk.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;

import com.telvovex.sdk.ConcreteNoxSDKPlatform;
import com.telvovex.sdk.SdkTestSupport;
import com.telvovex.sdk.core.ContextRegistry;
import com.telvovex.sdk.export.entity.KSAppEntity;
import com.telvovex.sdk.export.listener.NoxEvent;
import com.telvovex.sdk.upgrade.ui.view.UpgradingDialog;
import com.telvovex.sdk.utils.ResourceUtils;
import com.telvovex.stub.server.UpgradeEndpoints;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowProcess;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

/** The upgrade at init: prompt, system download, digest check, installer hand-off; forced vs optional. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest extends SdkTestSupport {
	/**
	 * Bytes served as the new package for the published version 99.
	 */
	private static final byte[] APK = "PK-new-version-99".getBytes();

	private DownloadManager dm;
	private ShadowDownloadManager downloads;

	@Before
	public void dummyDownload() {
		dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		downloads = shadowOf(dm);
		// Runs before each test, so the SDK's own request never takes the first id, the assertion
		// id > 0 holds, and a stored 0 can mean nothing was enqueued.
		dm.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1/dummy"))); // ids start at 0 = "none"
	}

	/** Starts platform.init without waiting: an upgrade dialog holds the answer back. */
	private AtomicReference<NoxEvent<KSAppEntity>> startInit() {
		// A new platform on each call, so a second startInit in one test starts a fresh init with
		// its own answer holder.
		platform = new ConcreteNoxSDKPlatform(activity);
		KSAppEntity app = new KSAppEntity();
		app.setAppId(APP_ID);
		app.setAppKey(APP_KEY);
		AtomicReference<NoxEvent<KSAppEntity>> answer = new AtomicReference<>();
		platform.init(app, activity, answer::set);
		return answer;
	}

	private DialogFragment dialog() {
		// Idling first lets pending fragment transactions commit before the lookup by tag.
		shadowOf(Looper.getMainLooper()).idle();
		return (DialogFragment) activity.getFragmentManager().findFragmentByTag("nox_upgrade");
	}

	private View view(String id) {
		DialogFragment d = dialog();
		// Returns null when the dialog or its Dialog is absent, which the tests use to assert that
		// a button is not offered.
		return d == null || d.getDialog() == null ? null : d.getDialog().findViewById(ResourceUtils.getId(activity, id));
	}

	private void click(String id) {
		assertNotNull(id, view(id));
		view(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private long downloadId() {
		// Reads the download id the SDK stored, or 0 when none was saved.
		return activity.getSharedPreferences("Upgrade", Context.MODE_PRIVATE).getLong("downloadId", 0L);
	}

	/** Plays the system's part: fetches the enqueued URI from the stand-in into the destination, then broadcasts. */
	private void completeDownload(long id) throws Exception {
		fetch(id);
		finish(id, DownloadManager.STATUS_SUCCESSFUL);
	}

	private void fetch(long id) throws Exception {
		ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(id));
		// Strips the base URL to get the path for get, then writes the body to the destination
		// file and sets sizes and success so the SDK's query sees a finished download.
		String body = get(request.getUri().toString().substring(server.baseUrl().length()));
		FileOutputStream out = new FileOutputStream(request.getDestination().getPath());
		out.write(body.getBytes());
		out.close();
		request.setTotalSize(body.length());
		request.setBytesSoFar(body.length());
		request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
	}

	private void finish(long id, int systemStatus) {
		shadowOf(downloads.getRequest(id)).setStatus(systemStatus);
		// The broadcast carries the id, so the SDK can match it against the one it stored.
		activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		// 1200 ms of looper time lets at least two polls run after the broadcast.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200)); // progress poll: 500 ms
	}

	private int status() {
		return activity.getSharedPreferences("Upgrade", Context.MODE_PRIVATE).getInt("status", 0);
	}

	@Test
	public void upgradeNowDownloadsChecksAndHandsThePackageToTheInstaller() throws Exception {
		UpgradeEndpoints.publish(server, APP_ID, 99, false, APK);
		AtomicReference<NoxEvent<KSAppEntity>> init = startInit();
		assertTrue("upgrade prompt", await(() -> view("btn_upgrade_now") != null));
		assertNotNull(view("btn_upgrade_next"));
		// While the prompt is up, init holds back its answer.
		assertNull("init waits for the choice", init.get());

		click("btn_upgrade_now");
		long id = downloadId();
		assertTrue(id > 0);
		completeDownload(id);

		Intent install = shadowOf(activity).getNextStartedActivity();
		assertNotNull("installer started", install);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// After the hand-off the status is 1909, init answers 1005 and the dialog closes.
		assertEquals(1909, status());
		assertEquals(1005, awaitValue(init).getCode());
		assertNull("dialog closed", dialog());
	}

	@Test
	public void aDownloadEndedWithoutItsBroadcastIsInstalledFromTheStoredResultAndReadsInstalling() throws Exception {
		UpgradeEndpoints.publish(server, APP_ID, 99, false, APK);
		startInit();
		assertTrue(await(() -> view("btn_upgrade_now") != null));
		click("btn_upgrade_now");
		// Here the download is fetched without any broadcast; the controller registered as
		// "upgrade_context" still ends with a 1909 result and starts the installer.
		fetch(downloadId());
		assertEquals(1909, ((UpgradeController) ContextRegistry.get("upgrade_context")).getCachedResult().getCode());
		assertNotNull("installer started", shadowOf(activity).getNextStartedActivity());
		assertEquals(1909, status());
	}

	@Test
	public void aDownloadDialogRecreatedThroughItsDefaultConstructorShows() {
		initSdk();
		// The dialog is built through its no-arg constructor, as the framework does when
		// recreating fragments, and it still shows its cancel button.
		new UpgradingDialog().show(activity.getFragmentManager(), "nox_upgrade");
		assertNotNull(view("btn_cancel"));
	}

	@Test
	public void aFailedDownloadOrAWrongDigestShowsTheFailDialogAndRetryDownloadsAgain() throws Exception {
		// Published with a fixed digest string; the later completed download ends in 1916 with
		// nothing installed, so the download does not match it.
		UpgradeEndpoints.publishWithDigest(server, APP_ID, 99, false, APK, "0123456789abcdef0123456789abcdef");
		AtomicReference<NoxEvent<KSAppEntity>> init = startInit();
		assertTrue(await(() -> view("btn_upgrade_now") != null));
		click("btn_upgrade_now");
		long first = downloadId();
		// A failed system status gives 1911 and shows the retry button.
		finish(first, DownloadManager.STATUS_FAILED);
		assertEquals(1911, status());
		assertNotNull("fail dialog", view("btn_retry"));

		click("btn_retry");
		// Retry enqueues a new system request under a different id.
		assertNotEquals(first, downloadId());
		assertNotNull("a new system download", downloads.getRequest(downloadId()));
		completeDownload(downloadId());
		assertEquals(1916, status());
		assertNotNull("fail dialog", view("btn_quit"));
		assertNull("nothing installed", shadowOf(activity).getNextStartedActivity());
		click("btn_quit");
		assertEquals("optional upgrade given up: the game goes on", 1005, awaitValue(init).getCode());
		assertNull(dialog());
	}

	@Test
	public void optionalUpgradeCanBeSkippedOrCancelledAForcedOneOnlyEndsTheGame() throws Exception {
		UpgradeEndpoints.publish(server, APP_ID, 99, false, APK);
		AtomicReference<NoxEvent<KSAppEntity>> init = startInit();
		assertTrue(await(() -> view("btn_upgrade_next") != null));
		// Later answers 1005 and stores no download id.
		click("btn_upgrade_next");
		assertEquals(1005, awaitValue(init).getCode());
		assertEquals("no download", 0L, downloadId());
		assertNull(dialog());
		init = startInit();
		assertTrue(await(() -> view("btn_upgrade_now") != null));
		click("btn_upgrade_now");
		long id = downloadId();
		// Cancel during the download answers 1005 and removes the system request.
		click("btn_cancel");
		assertEquals("cancelled during the download", 1005, awaitValue(init).getCode());
		assertNull("system download removed", downloads.getRequest(id));

		// The true flag publishes a forced upgrade with the same non-matching digest.
		UpgradeEndpoints.publishWithDigest(server, APP_ID, 99, true, APK, "0123456789abcdef0123456789abcdef");
		init = startInit();
		assertTrue(await(() -> view("btn_upgrade_now") != null));
		assertNull("no later on a forced upgrade", view("btn_upgrade_next"));
		// The back key leaves the forced prompt in place.
		dialog().getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNotNull("back does not skip it", view("btn_upgrade_now"));
		click("btn_upgrade_now");
		assertNull("a forced download can't be cancelled", view("btn_cancel"));
		completeDownload(downloadId());
		click("btn_quit");
		idle(200);
		// After the failed forced download, quitting kills the process once 200 ms have been
		// idled, and init never answers.
		assertTrue("quitting a forced upgrade ends the game", ShadowProcess.wasKilled(Process.myPid()));
		assertNull(init.get());
		assertFalse(dialog() != null && dialog().isAdded());
	}
}
