/*
 * Checks that DownloadManager2 fetches a file from the local SdkServer, saves it under the
 * requested directory and answers with a code that depends on whether the file's md5 matches.
 * setUp registers the served bytes and builds a BaseContext for app "A1" around a Robolectric
 * activity. Each test then goes through the download helper, which starts the download and polls
 * until its callback fires.
 */
package com.telvovex.sdk.common.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.nox.client.entity.KSAppEntity;
import com.telvovex.sdk.common.cache.BaseContext;
import com.telvovex.sdk.common.callback.ResponseCallback;
import com.telvovex.sdk.common.download.model.DownloadInfo;
import com.telvovex.sdk.common.response.PagedResponse;
import com.telvovex.sdk.utils.DigestUtils;
import com.telvovex.stub.server.CoreEndpoints;
import com.telvovex.stub.server.SdkServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** Silent downloads (bundles, loader apk): fetched from the (redirected) url and checked against the md5. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManager2Test {

	private SdkServer server;
	private DownloadManager2 downloads;

	@Before
	public void setUp() throws Exception {
		// The server is started before any file is registered on it and is stopped in tearDown
		// after each test.
		server = new SdkServer();
		server.start();
		// The expected-md5 test writes these same bytes to a temp file, so the served file and the
		// reference file always agree.
		CoreEndpoints.addFile(server, "bundle.zip", "bundle-bytes".getBytes("UTF-8"));
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		KSAppEntity app = new KSAppEntity();
		app.setAppId("A1");
		downloads = new DownloadManager2(new BaseContext(null, activity, app) {
		}, activity);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Builds a DownloadInfo whose url names a CDN host; the bytes come back from the server
	 * registered in setUp, and the saved path is checked by the caller.
	 */
	private PagedResponse<DownloadInfo> download(String md5) throws Exception {
		DownloadInfo info = new DownloadInfo();
		info.setUrl("https://cdn.example/files/bundle.zip");
		info.setDirectory("nox_bundles");
		info.setMd5(md5);
		// A one-element array lets the anonymous callback hand its answer out; success and failure
		// both land here, so the caller tells them apart by code.
		final PagedResponse<DownloadInfo>[] answer = new PagedResponse[1];
		downloads.download(info, true, new ResponseCallback<DownloadInfo>() {
			@Override
			public void onSuccess(PagedResponse<DownloadInfo> r) {
				answer[0] = r;
			}

			@Override
			public void onFailure(PagedResponse<DownloadInfo> r) {
				answer[0] = r;
			}
		});
		// Polls for at most 300 rounds of 20 ms, about 6 seconds, idling the main looper each
		// round so callbacks posted to it can run.
		for (int i = 0; i < 300 && answer[0] == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull("download answered", answer[0]);
		return answer[0];
	}

	@Test
	public void fileWithTheExpectedMd5IsSavedAndHandedBack() throws Exception {
		File expected = File.createTempFile("expected", ".zip");
		FileOutputStream out = new FileOutputStream(expected);
		out.write("bundle-bytes".getBytes("UTF-8"));
		out.close();

		// The digest comes from the reference file rather than a literal, so it tracks the served
		// bytes.
		PagedResponse<DownloadInfo> r = download(DigestUtils.md5(expected));

		assertEquals(0, r.getCode());
		File saved = new File(r.getItems().get(0).getPath());
		// The folder name comes from setDirectory and the file name from the url's last path
		// segment.
		assertTrue(saved.getParentFile().getName().equals("nox_bundles") && saved.getName().equals("bundle.zip"));
		assertEquals(DigestUtils.md5(expected), DigestUtils.md5(saved));
	}

	@Test
	public void md5MismatchFails() throws Exception {
		// A digest-length hex string that differs from the served file's digest; the test expects
		// code 1 rather than 0.
		assertEquals(1, download("0123456789abcdef0123456789abcdef").getCode());
	}
}
