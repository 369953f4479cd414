/*
 * Drives the floating ball that FloatWindowManager adds to the window manager. resume inits the
 * SDK and calls noxResume, window finds the ball's views among those Robolectric's window manager
 * holds, and touch sends motion events to the open ball's logo. The tests read getStatus as 1 when
 * open, 2 while dragging, 5 when docked and 12 while hidden. The snap is paced by the wall clock,
 * so run advances the looper and sleeps alike. removeBall dismisses SDK windows and empties the
 * cached red-dot list so one test's unread count does not reach the next.
 */
package com.telvovex.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.nox.client.entity.KSAppMsgUcEntity;
import com.telvovex.sdk.SdkTestSupport;
import com.telvovex.sdk.common.cache.ContextCache;
import com.telvovex.sdk.common.ui.dialog.DialogManager;
import com.telvovex.sdk.common.ui.format.DensityUtils;
import com.telvovex.sdk.noxpay.ui.view.UserCenterFragment;
import com.telvovex.sdk.ui.ball.controller.FloatWindowManager;
import com.telvovex.sdk.ui.ball.views.BallDockView;
import com.telvovex.sdk.ui.ball.views.BallOpenView;
import com.telvovex.sdk.ui.common.activity.NoxActivity;
import com.telvovex.sdk.utils.ResourceUtils;
import com.telvovex.stub.server.PayEndpoints;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.Collections;

/** The float ball: shown on resume at the left edge, docks when idle, drags and snaps, opens the user centre. */
@RunWith(RobolectricTestRunner.class)
public class FloatBallTest extends SdkTestSupport {
	/**
	 * The manager singleton, fetched after resume so the ball has been made.
	 */
	private FloatWindowManager ball;

	/** Inits the SDK and resumes the game: the ball (made once the SDK is up) shows. */
	private void resume() {
		initSdk();
		platform.noxResume();
		ball = FloatWindowManager.getInstance();
	}

	@After
	public void removeBall() {
		// Dismissal is skipped when no platform was set up.
		if (platform != null) DialogManager.dismissAll(activity);
		// Empties the cached dot list under CACHE_KEY_DOT, so a later test starts with no unread
		// messages.
		ContextCache.getInstance().putList("CACHE_KEY_DOT", Collections.<KSAppMsgUcEntity>emptyList(), KSAppMsgUcEntity.class);
	}

	/** The window of the given class the ball has on screen, or null. */
	private <T extends View> T window(Class<T> type) {
		// Robolectric's window manager shadow lists every view added to the activity's window
		// service, including the ball's windows.
		ShadowWindowManagerImpl wm = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
		for (View v : wm.getViews()) {
			if (type.isInstance(v)) return type.cast(v);
		}
		return null;
	}

	private void touch(int action, int x, int y) {
		// Events go to the logo inside the open ball view, so this needs BallOpenView on screen.
		View logo = window(BallOpenView.class).findViewById(ResourceUtils.getId(activity, "rl_logo"));
		long now = SystemClock.uptimeMillis();
		logo.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** Runs the main looper in 20 ms steps of both clocks (the snap is paced by the wall clock). */
	private static void run(int steps) {
		for (int i = 0; i < steps; i++) {
			// Each step idles 20 ms of looper time and sleeps 20 ms of real time, so 25 steps give
			// about half a second of both clocks.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Drags the open ball to (x, y), releases it and lets the snap finish; returns the ball centre. */
	private int[] dragTo(int x, int y) {
		// The drag starts at the ball's current centre; one move sets status 2, the release starts
		// the snap, and 25 steps let it settle back to 1.
		touch(MotionEvent.ACTION_DOWN, ball.ballPosition[0], ball.ballPosition[1]);
		touch(MotionEvent.ACTION_MOVE, x, y);
		assertEquals("dragging", 2, ball.getStatus());
		touch(MotionEvent.ACTION_UP, x, y);
		run(25);
		assertEquals(1, ball.getStatus());
		return ball.ballPosition;
	}

	private int leftEdge() {
		// The left-edge x is a 16 dp margin plus half the ball's width, which is where the centre
		// sits when docked to the left; the right edge mirrors it as screenWidth minus this value.
		return DensityUtils.dip2px(16, ball.screen.density) + window(BallOpenView.class).getCalcWidth() / 2;
	}

	@Test
	public void resumeShowsTheBallIdleDocksItATapOpensTheUserCentre() {
		resume();
		assertEquals(1, ball.getStatus());
		assertNotNull("open ball on screen", window(BallOpenView.class));
		assertEquals("left edge", leftEdge(), ball.ballPosition[0]);

		// Moving lastUpdateTime back 5 s makes the ball look long idle, so 3.5 s of looper time
		// and a few real steps are enough for it to dock.
		FloatWindowManager.lastUpdateTime -= 5000;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
		run(5);
		assertEquals("docked", 5, ball.getStatus());
		BallDockView dock = window(BallDockView.class);
		assertNotNull(dock);
		View dockLogo = dock.findViewById(ResourceUtils.getId(activity, "rl_logo"));
		long now = SystemClock.uptimeMillis();
		// An up event on the docked logo, followed by 600 ms of looper time, brings the open ball
		// back.
		dockLogo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals("undocked", 1, ball.getStatus());
		assertNotNull(window(BallOpenView.class));

		// A down and up at the same point is a tap, which hides the ball (12) and starts the
		// user-centre activity.
		touch(MotionEvent.ACTION_DOWN, ball.ballPosition[0], ball.ballPosition[1]);
		touch(MotionEvent.ACTION_UP, ball.ballPosition[0], ball.ballPosition[1]);
		assertEquals("hidden while the user centre shows", 12, ball.getStatus());
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertNotNull("SDK activity started", intent);
		NoxActivity nox = Robolectric.buildActivity(NoxActivity.class, intent).setup().get();
		Fragment page = nox.getFragmentManager().findFragmentById(ResourceUtils.getId(activity, "fragment_root"));
		assertTrue(String.valueOf(page), page instanceof UserCenterFragment);

		// Resume shows the ball again (1); pause hides it (12) and removes the open view.
		platform.noxResume();
		assertEquals(1, ball.getStatus());
		platform.noxPause();
		assertEquals(12, ball.getStatus());
		assertEquals(null, window(BallOpenView.class));
	}

	private int dot(String id) {
		return window(BallOpenView.class).findViewById(ResourceUtils.getId(activity, id)).getVisibility();
	}

	@Test
	public void unreadMessagesShowTheDotADraggedBallSnapsToTheNearerEdge() throws Exception {
		// The unread type-5 message is added for the logged-in user before the ball starts, so the
		// ball fetches it and shows the dot.
		PayEndpoints.addMessage(login().getUid(), "券", 5);
		resume();
		assertTrue("dot from the server's unread count", await(() -> ball.dotVisible));
		// While the ball sits on the left edge, the right-hand dot is the one shown.
		assertEquals("dot away from the left edge", View.VISIBLE, dot("iv_dot_r"));

		int width = ball.screen.screenWidth;
		// For a width of 1080, x = 541 is in the right half, so the ball snaps to 1080 - leftEdge,
		// keeps y = 200, and the dot moves to its left side.
		int[] at = dragTo(width / 2 + 1, 200);
		assertEquals("right half snaps right", width - leftEdge(), at[0]);
		assertEquals("height kept", 200, at[1]);
		assertEquals("dot moved off the right edge", View.VISIBLE, dot("iv_dot_l"));
		assertEquals(View.GONE, dot("iv_dot_r"));
		// Exactly width / 2 (540 for 1080) snaps left, so a tie goes to the left edge.
		assertEquals("the middle counts as left", leftEdge(), dragTo(width / 2, 150)[0]);
	}
}
