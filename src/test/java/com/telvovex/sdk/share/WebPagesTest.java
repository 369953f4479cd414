/*
 * Exercises DialogManager.showWebPage and showActivityDialog inside NoxActivity. Each test asks
 * DialogManager for a page, builds the launched activity, then drives its WebView through
 * ShadowWebView, the "noxsdk" JavaScript bridge and the WebViewClient. startedActivity sets both
 * screen, the controller used for lifecycle steps, and nox, the activity. Notices answer their
 * ShareCallback with code 0 exactly once: on close, on a followed link, on back, or when no page
 * ever loads. The main looper is idled so posted and delayed work runs.
 */
package com.telvovex.sdk.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.nox.client.entity.KSAppActiveLaunchEntity;
import com.telvovex.sdk.SdkTestSupport;
import com.telvovex.sdk.common.http.HttpClient;
import com.telvovex.sdk.common.result.ApiResponse;
import com.telvovex.sdk.common.ui.dialog.DialogManager;
import com.telvovex.sdk.common.ui.listener.ActionListener;
import com.telvovex.sdk.share.callback.ShareCallback;
import com.telvovex.sdk.share.ui.view.WebAppInterface;
import com.telvovex.sdk.ui.common.activity.NoxActivity;
import com.telvovex.sdk.utils.ResourceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

/** Web pages (DialogManager.showWebPage) and the after-login notice (showActivityDialog) in the SDK activity. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest extends SdkTestSupport {

	private NoxActivity nox;
	/**
	 * Kept so a test can pause, stop and destroy the activity while the WebView is watched.
	 */
	private ActivityController<NoxActivity> screen;

	private int id(String name) {
		return ResourceUtils.getId(activity, name);
	}

	private NoxActivity startedActivity() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("SDK activity started", intent);
		screen = Robolectric.buildActivity(NoxActivity.class, intent).setup();
		return nox = screen.get();
	}

	/**
	 * The page's WebView in the current activity, found by resource name.
	 */
	private WebView webView() {
		return (WebView) nox.findViewById(id("webview"));
	}

	@Test
	public void webPageLoadsTheUrlBackWalksHistoryAndCloseTellsTheListener() throws Exception {
		initSdk();
		final StringBuilder heard = new StringBuilder();
		// the code's fixed page address is loaded from the server setting
		String url = server.baseUrl() + "/sdk/agreements";
		DialogManager.getInstance().showWebPage(activity, "http://sdk-portal.example/sdk/agreements", "用户协议", null, new ActionListener() {
			@Override
			public void onBeforeClose() {
				heard.append("before ");
			}

			@Override
			public void onAfterClose() {
				heard.append("after");
			}
		});
		startedActivity();
		assertEquals(url, shadowOf(webView()).getLastLoadedUrl());
		assertEquals("用户协议", nox.getTitleView().getText().toString());

		// the player follows two links; back steps one page back and offers the close icon
		ShadowWebView web = shadowOf(webView());
		// Three history entries let the WebView go back, so back calls goBack once instead of
		// finishing, and the close icon shows.
		web.pushEntryToHistory(url);
		web.pushEntryToHistory(url + "#2");
		web.pushEntryToHistory(url + "#3");
		nox.findViewById(id("icon_back")).performClick();
		assertEquals(1, web.getGoBackInvocations());
		assertFalse(nox.isFinishing());
		assertEquals(View.VISIBLE, nox.findViewById(id("icon_close")).getVisibility());

		nox.findViewById(id("icon_close")).performClick();
		// Idling runs the posted close; the listener then hears before and after in that order,
		// and the activity finishes.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("before after", heard.toString());
		assertTrue(nox.isFinishing());
	}

	@Test
	public void theBridgeAnswersThePageButNotAPageOfAnotherSiteLinkedFromIt() throws Exception {
		initSdk();
		DialogManager.getInstance().showWebPage(activity, "http://sdk-portal.example/sdk/agreements", "", null, null);
		startedActivity();
		// The object registered under "noxsdk" is taken from the shadow so the test can call its
		// methods the way page script would.
		WebAppInterface bridge = (WebAppInterface) shadowOf(webView()).getJavascriptInterface("noxsdk");
		// While the current entry is on another host, closeFragment leaves the activity open; once
		// the entry is back on the server's host, the same call finishes it.
		shadowOf(webView()).pushEntryToHistory("http://elsewhere.example/sdk/agreements");
		bridge.closeFragment();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(nox.isFinishing());
		shadowOf(webView()).pushEntryToHistory(server.baseUrl() + "/sdk/agreements#2");
		bridge.closeFragment();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(nox.isFinishing());
	}

	@Test
	public void webPagePausesWithTheScreenAndIsReleasedWithIt() throws Exception {
		initSdk();
		DialogManager.getInstance().showWebPage(activity, "http://sdk-portal.example/sdk/agreements", "", null, null);
		startedActivity();
		ShadowWebView web = shadowOf(webView());
		// Pausing the screen pauses the WebView, and stopping and destroying it destroys the
		// WebView.
		screen.pause();
		assertTrue(web.wasOnPauseCalled());
		screen.stop().destroy();
		assertTrue(web.wasDestroyCalled());
	}

	@Test
	public void webPageWithoutHistoryClosesOnBackAndABadUrlShowsThe404Page() throws Exception {
		initSdk();
		// An unparseable URL loads the server's /404 page; with no history, back finishes the
		// activity.
		DialogManager.getInstance().showWebPage(activity, "not a url", "", null, null);
		startedActivity();
		assertEquals(server.baseUrl() + "/404", shadowOf(webView()).getLastLoadedUrl());
		nox.onBackPressed();
		assertTrue(nox.isFinishing());

		// with no server setting the SDK's own page is opened as written, over https
		String setting = System.clearProperty(HttpClient.SERVER_PROPERTY);
		try {
			DialogManager.getInstance().showWebPage(activity, "not a url", "", null, null);
			startedActivity();
			assertEquals("https://events.sdkportal.example/404", shadowOf(webView()).getLastLoadedUrl());
		} finally {
			System.setProperty(HttpClient.SERVER_PROPERTY, setting);
		}
	}

	/**
	 * Shows a notice for actUrl and returns the holder the callback fills; the assertNull inside
	 * the callback fails if the answer ever comes twice.
	 */
	private AtomicReference<ApiResponse<KSAppActiveLaunchEntity>> showNotice(String actUrl) {
		final AtomicReference<ApiResponse<KSAppActiveLaunchEntity>> answer = new AtomicReference<>();
		KSAppActiveLaunchEntity notice = new KSAppActiveLaunchEntity();
		notice.setActUrl(actUrl);
		DialogManager.getInstance().showActivityDialog(activity, notice, new ShareCallback() {
			@Override
			public void finish(ApiResponse<KSAppActiveLaunchEntity> response) {
				assertNull("answered once", answer.get());
				answer.set(response);
			}
		});
		startedActivity();
		return answer;
	}

	@Test
	public void noticeShowsWhenThePageIsReadyAndItsCloseLinkAnswers0Once() throws Exception {
		initSdk();
		String url = server.baseUrl() + "/notice/n1";
		AtomicReference<ApiResponse<KSAppActiveLaunchEntity>> answer = showNotice(url);
		assertEquals(url, shadowOf(webView()).getLastLoadedUrl());
		WebAppInterface bridge = (WebAppInterface) shadowOf(webView()).getJavascriptInterface("noxsdk");
		// onShow and onContentReady start the show; after a second of looper time the loading
		// layer is gone, but nothing is answered before onClose.
		bridge.onShow();
		bridge.onContentReady();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, nox.findViewById(id("rl_loading")).getVisibility());
		assertNull(answer.get());
		bridge.onClose();
		// The answer is 0 and carries the notice's own URL, and the activity finishes.
		assertEquals(0, awaitValue(answer).getCode());
		assertEquals(url, answer.get().getData().getActUrl());
		assertTrue(nox.isFinishing());
	}

	@Test
	public void noticeLeftBeforeItsShowDelayDoesNotShowAfterwards() throws Exception {
		initSdk();
		showNotice(server.baseUrl() + "/notice/n1");
		WebAppInterface bridge = (WebAppInterface) shadowOf(webView()).getJavascriptInterface("noxsdk");
		bridge.onShow();
		bridge.onContentReady();
		// The activity is destroyed before the one-second show delay; idling afterwards must run
		// that delayed work on a destroyed screen without throwing.
		screen.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void linkInANoticeAnswers0AndOpensAFullPageThatClosesTheActivity() throws Exception {
		initSdk();
		AtomicReference<ApiResponse<KSAppActiveLaunchEntity>> answer = showNotice(server.baseUrl() + "/notice/n3");
		String link = server.baseUrl() + "/sdk/rules/gift";
		// A link followed inside the notice answers 0 and is loaded as a full page with the
		// toolbar visible; the close icon then finishes the activity.
		shadowOf(webView()).getWebViewClient().shouldOverrideUrlLoading(webView(), link);
		assertEquals(0, awaitValue(answer).getCode());
		assertEquals(link, shadowOf(webView()).getLastLoadedUrl());
		assertEquals(View.VISIBLE, nox.getToolbar().getVisibility());
		nox.findViewById(id("icon_close")).performClick();
		assertTrue(nox.isFinishing());
	}

	@Test
	public void noticeWithoutUrlOrThatNeverLoadsCloses() throws Exception {
		initSdk();
		// A notice with a null URL answers 0 at once and finishes.
		assertEquals(0, awaitValue(showNotice(null)).getCode());
		assertTrue(nox.isFinishing());

		AtomicReference<ApiResponse<KSAppActiveLaunchEntity>> answer = showNotice(server.baseUrl() + "/notice/slow");
		// A page that never reports ready has no answer after 5 s, but by 11 s the notice gives
		// up, answers 0 and finishes, so its timeout lies between those two times.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertNull("still waiting for the page", answer.get());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(0, awaitValue(answer).getCode());
		assertTrue(nox.isFinishing());
	}

	@Test
	public void loadedNoticeStaysUntilBack() throws Exception {
		initSdk();
		AtomicReference<ApiResponse<KSAppActiveLaunchEntity>> answer = showNotice(server.baseUrl() + "/notice/n2");
		// After onPageFinished, the same 11 s pass without an answer, and only back answers.
		shadowOf(webView()).getWebViewClient().onPageFinished(webView(), server.baseUrl() + "/notice/n2");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertNull(answer.get());
		nox.onBackPressed();
		assertEquals(0, awaitValue(answer).getCode());
		assertTrue(nox.isFinishing());
	}
}
