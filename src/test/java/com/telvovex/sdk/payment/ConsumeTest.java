/*
 * Drives the SDK's consume flow end to end under Robolectric against a stub server: a test logs
 * in, calls noxConsume with an order, opens the activity the SDK started, taps a pay channel and
 * then lets the stub settle or fail the recharge. Helpers read views by resource name on the
 * current screen, count the stub server's recorded calls by path suffix, and advance the main
 * looper so delayed UI work and the pay-result poll run. The shared answer holds the SDK's
 * callback event, so a test that waits for a second answer sets it back to null first. The stub
 * billing client's cancel flag is static and is reset before and after each test.
 */
package com.telvovex.sdk.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvovex.sdk.SdkTestSupport;
import com.telvovex.sdk.common.ui.navigation.FragmentNavigator;
import com.telvovex.sdk.export.entity.KSConsumeEntity;
import com.telvovex.sdk.export.entity.KSUserRoleEntity;
import com.telvovex.sdk.export.listener.NoxEvent;
import com.telvovex.sdk.payment.error.PayErrorMessages;
import com.telvovex.sdk.ui.common.activity.NoxActivity;
import com.telvovex.stub.pay.BillingClient;
import com.telvovex.stub.server.CoreEndpoints;
import com.telvovex.stub.server.PayEndpoints;
import com.telvovex.stub.server.SdkServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import java.util.concurrent.atomic.AtomicReference;

/**
 * noxConsume through ConcreteNoxSDKPlatform when balance doesn't cover the order: the pay screen
 * offers the channels, the remainder is recharged through the chosen one and the recharge is
 * polled on the server (PayResultService) until it is paid, refused or given up.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsumeTest extends SdkTestSupport {
	/**
	 * Receives the event noxConsume hands to its callback; it stays null until the SDK answers,
	 * which tests use to check that no answer came while the screen is open.
	 */
	final AtomicReference<NoxEvent<KSConsumeEntity>> answer = new AtomicReference<NoxEvent<KSConsumeEntity>>();
	/**
	 * The NoxActivity built from the SDK's last started intent; view, text, id, shownError and
	 * clickInDialog all read from it, so it must be set before they are called.
	 */
	NoxActivity screen;

	@Before
	public void bindRealServices() {
		// Robolectric creates the bound PayResultService from the manifest, as Android does.
		System.setProperty("robolectric.bindRealServices", "true");
		// The cancel flag lives on the stub billing client as static state, so each test starts
		// with payments that go through unless it sets the flag itself.
		BillingClient.setCancelByUser(false);
	}

	@After
	public void unbindRealServices() {
		// System properties last for the whole JVM; clearing this one keeps later tests from
		// binding real services unless they set it again.
		System.clearProperty("robolectric.bindRealServices");
		BillingClient.setCancelByUser(false);
	}

	/**
	 * Only goods id, title and coin amount are set; amounts are in coins and show on screen as
	 * yuan with two decimals, so 100 reads 1.00元.
	 */
	static KSConsumeEntity order(long coin) {
		KSConsumeEntity order = new KSConsumeEntity();
		order.setGoodsId("g1");
		order.setGoodsTitle("元宝");
		order.setOrderCoin(coin);
		return order;
	}

	/** Opens the activity the SDK started last and waits until the pay screen is ready. */
	NoxActivity openPayScreen() {
		// getNextStartedActivity removes the intent it returns, so peeking first lets the wait
		// succeed without using up the intent.
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals("consume", intent.getStringExtra("nox_page"));
		// setup() takes the activity through create, start and resume so its fragments and views
		// exist before they are read.
		screen = Robolectric.buildActivity(NoxActivity.class, intent).setup().get();
		// Which control shows depends on the remainder: btn_pay when the order is fully covered,
		// the channel group when something is left to pay, so either one means the screen has
		// loaded.
		assertTrue(await(() -> view("btn_pay").isShown() || view("pay_btn_group").isShown()));
		return screen;
	}

	View view(String id) {
		return screen.findViewById(id(id));
	}

	String text(String id) {
		return ((TextView) view(id)).getText().toString();
	}

	/** Taps the pay button of the channel (button tag = payedType). */
	void payWith(int payedType) {
		ViewGroup group = (ViewGroup) view("pay_btn_group");
		for (int i = 0; i < group.getChildCount(); i++) {
			// Tags are compared as Integer objects, so a child with no tag or a tag of another
			// type never matches; the first match is clicked and the search stops.
			if (Integer.valueOf(payedType).equals(group.getChildAt(i).getTag())) {
				group.getChildAt(i).performClick();
				return;
			}
		}
		// No child carried the tag, so the channel isn't on the screen; failing here names the
		// channel instead of leaving a later await to time out.
		throw new AssertionError("no pay button for " + payedType);
	}

	/** The text of the error prompt the pay screen shows, once it is shown (else null). */
	String shownError() {
		Fragment f = screen.getFragmentManager().findFragmentByTag("nox_error_prompt");
		// Null until the fragment is added and its dialog created, which lets callers poll this
		// inside await.
		if (f == null || ((DialogFragment) f).getDialog() == null) return null;
		View root = ((DialogFragment) f).getDialog().getWindow().getDecorView();
		return ((TextView) root.findViewById(id("tv_error"))).getText().toString();
	}

	/** Lets the screen's clock run on, second by second. */
	static void seconds(int n) {
		// Each step moves the main looper's clock by one second and runs whatever is due by then,
		// so a once-a-second countdown ticks n times.
		for (int i = 0; i < n; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	int calls(String path) {
		int n = 0;
		// Counts every recorded call whose path ends with the given suffix, across the whole test
		// so far.
		for (SdkServer.Call c : server.calls) if (c.path.endsWith(path)) n++;
		return n;
	}

	int queries(String rechargeOrderId) {
		int n = 0;
		for (SdkServer.Call c : server.calls) {
			// Only query calls whose orderId parameter names the given recharge are counted, so
			// two recharges polled in one test can be told apart.
			if (c.path.endsWith("recharge/query") && rechargeOrderId.equals(c.params.optString("orderId"))) n++;
		}
		return n;
	}

	@Test
	public void remainderIsRechargedThroughTheChannelAndSettlesOncePaid() throws Exception {
		String uid = login().getUid();
		// 30 coins of balance against a 100-coin order leaves 70 to pay, which is why tv_balance
		// reads -0.30元 and tv_still_pay 0.70元.
		PayEndpoints.giveBalance(uid, 30);
		KSUserRoleEntity role = new KSUserRoleEntity();
		role.setRoleId("r7");
		KSConsumeEntity order = order(100);
		order.setExKey("game-set");
		platform.noxConsume(order, role, answer::set);
		assertNull("the game's exKey is cleared", order.getExKey());
		openPayScreen();
		assertEquals("r7", platform.getPayContext().getUserRole().getRoleId());
		assertEquals("-0.30元", text("tv_balance"));
		assertEquals("0.70元", text("tv_still_pay"));
		// The rebate works out to 7 coins on the 70-coin cash part, shown as 0.07.
		assertEquals("the rebate promised on the cash part", "本次支付可获得0.07独代币返利", text("tv_rebate"));
		assertTrue(view("pay_btn_group").isShown());
		assertTrue(!view("btn_pay").isShown());

		// Channel 21 recharges the 70-coin remainder; the stub leaves that recharge unpaid until
		// markPaid.
		payWith(21);
		assertTrue("recharge of the remainder", await(() -> PayEndpoints.latestRechargeOrderId() != null));
		String recharge = PayEndpoints.latestRechargeOrderId();
		// Once the recharge reads paid, the poll's next answer lets the consume go through and
		// spend the balance, so the balance ends at 0.
		PayEndpoints.markPaid(recharge);
		NoxEvent<KSConsumeEntity> event = awaitValue(answer);
		assertEquals(0, event.getCode());
		assertNotNull(event.getObject().getOrderId());
		assertEquals(Integer.valueOf(2), event.getObject().getConsumeStatus());
		assertEquals(0, PayEndpoints.balanceOf(uid));
		assertTrue(await(() -> view("tv_online_pay") != null));
		// No voucher is used, so all 100 coins of the order count as paid: 1.00元.
		assertEquals("1.00元", text("tv_online_pay"));
		// the rebate arrives as a red packet: opened, it shows the coins, confirmed, the page does too
		assertTrue(await(() -> {
			// Each check runs 100 ms of main-looper time, letting posted UI work run between looks
			// at the fragment manager.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return screen.getFragmentManager().findFragmentByTag("nox_red_packet") != null;
		}));
		View packet = ((DialogFragment) screen.getFragmentManager().findFragmentByTag("nox_red_packet")).getDialog().getWindow().getDecorView();
		packet.findViewById(id("iv_open")).performClick();
		assertEquals("0.07", ((TextView) packet.findViewById(id("tv_exclusive_num"))).getText().toString());
		packet.findViewById(id("iv_confirm")).performClick();
		// Runs what the confirm click posted, so the reward text is set before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("0.07独代币", text("tv_reward"));
	}

	/**
	 * getIdentifier resolves the name at run time against the screen's package and yields 0 for an
	 * unknown name.
	 */
	int id(String name) {
		return screen.getResources().getIdentifier(name, "id", screen.getPackageName());
	}

	@Test
	public void cancelledOrUnpaidRechargeShowsTheFailureAndLeavingAnswersCancel() throws Exception {
		String uid = login().getUid();
		platform.noxConsume(order(50), answer::set);
		openPayScreen();
		assertEquals("0.50元", text("tv_still_pay"));

		// With the flag set the stub billing client reports a user cancel, so the screen shows
		// error 1612 and no poll starts.
		BillingClient.setCancelByUser(true);
		payWith(21);
		assertTrue(await(() -> shownError() != null));
		assertEquals(PayErrorMessages.getMessage(1612), shownError());
		assertEquals("a cancelled payment isn't polled", 0, calls("recharge/query"));

		// Cleared again, the same channel leaves the recharge pending, so the pay-result poll runs
		// until its schedule ends.
		BillingClient.setCancelByUser(false);
		payWith(21);
		// pending: the poller asks the server until its schedule runs out (about 6 s); channel 21's
		// failure (1603) carries the pay-app hint
		assertTrue(await(() -> "建议安装支付宝客户端，流程更顺畅！".equals(shownError())));
		assertTrue(calls("recharge/query") >= 3);
		assertNull("no answer while the screen is open", answer.get());
		// Nothing was paid, so the balance is untouched after the poll gives up.
		assertEquals(0, PayEndpoints.balanceOf(uid));

		// Leaving the screen is what answers the game: back yields 1612 and finishes the activity.
		view("icon_back").performClick();
		assertEquals(1612, awaitValue(answer).getCode());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void leavingDuringTheCheckLetsEachNextOrderCheckItsOwnRecharge() throws Exception {
		login();
		platform.noxConsume(order(50), answer::set);
		openPayScreen();
		payWith(21);
		// Leaves while the first recharge is still being polled.
		assertTrue(await(() -> calls("recharge/query") > 0));
		view("icon_back").performClick();
		assertEquals(1612, awaitValue(answer).getCode());

		for (int i = 0; i < 2; i++) {
			// Reset so awaitValue waits for this order's answer instead of returning the previous
			// one.
			answer.set(null);
			// The recharge left behind, read before the next order makes its own.
			String left = PayEndpoints.latestRechargeOrderId();
			platform.noxConsume(order(50), answer::set);
			openPayScreen();
			payWith(21);
			// A new recharge id shows this order's recharge exists.
			assertTrue(await(() -> !left.equals(PayEndpoints.latestRechargeOrderId())));
			if (i == 0) {
				// the left order's check has ended: only this order's recharge is queried now
				int leftQueries = queries(left);
				// The left recharge's query count, taken before a second of looper time, must
				// still hold afterwards.
				idle(1000);
				assertEquals(leftQueries, queries(left));
			}
			// Two passes: each new order settles on its own recharge, whether the order before it
			// was left or paid.
			PayEndpoints.markPaid(PayEndpoints.latestRechargeOrderId());
			assertEquals(0, awaitValue(answer).getCode());
		}
	}

	@Test
	public void qrPayShowsTheCodeCountsDownPollsAndClosesOnTimeout() throws Exception {
		// Config offering channels 21 and 25 puts a button for channel 25 in the group.
		CoreEndpoints.setConfig(server, APP_ID, new JSONObject().put("payTypes", "21,25"));
		login();
		platform.noxConsume(order(200), answer::set);
		openPayScreen();
		payWith(25);
		// The QR page is up and polling has begun.
		assertTrue(await(() -> view("iv_qrcode") != null && calls("recharge/query") > 0));
		assertNotNull("the QR code is drawn", ((BitmapDrawable) ((ImageView) view("iv_qrcode")).getDrawable()).getBitmap());
		assertEquals("05:00后自动关闭", text("tv_time"));
		// Ten one-second ticks take the countdown from 05:00 to 04:50.
		seconds(10);
		assertEquals("04:50后自动关闭", text("tv_time"));
		// a page over it and back: the page is made anew and counts from 05:00, a second a second
		FragmentNavigator.show(screen, id("fragment_root"), new Fragment());
		screen.getFragmentManager().executePendingTransactions();
		screen.getFragmentManager().popBackStackImmediate();
		assertEquals("05:00后自动关闭", text("tv_time"));
		seconds(10);
		assertEquals("04:50后自动关闭", text("tv_time"));

		// 291 more seconds make 301 since the page was made anew, past its 05:00 limit, so the
		// timeout dialog is up.
		seconds(291);
		AlertDialog timeout = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("支付超时，即将返回", shadowOf(timeout).getMessage().toString());
		// Confirming the dialog goes back to the pay screen, which shows the 1612 failure while
		// the game still gets no answer.
		timeout.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(await(() -> view("iv_qrcode") == null && view("tv_still_pay") != null));
		assertEquals(PayErrorMessages.getMessage(1612), shownError());
		assertNull(answer.get());

		// a second QR order, paid: the poll finds it, the page closes and the order settles
		payWith(25);
		assertTrue(await(() -> view("iv_qrcode") != null));
		PayEndpoints.markPaid(PayEndpoints.latestRechargeOrderId());
		assertEquals(0, awaitValue(answer).getCode());
		assertTrue(await(() -> view("tv_online_pay") != null));
		// 200 coins, none covered by balance, are all paid online: 2.00元.
		assertEquals("2.00元", text("tv_online_pay"));
	}

	@Test
	public void consumeBeforeLoginLogsInFirstThenOpensThePayScreen() throws Exception {
		// initSdk without login: the SDK has no user yet.
		initSdk();
		platform.noxConsume(order(100), answer::set);
		assertTrue(await(() -> shadowOf(activity).peekNextStartedActivity() != null));
		Intent login = shadowOf(activity).getNextStartedActivity();
		assertNull("the login screen comes first", login.getStringExtra("nox_page"));
		// No consume order is created before the user logs in.
		assertEquals(0, calls("consume/create"));
		screen = Robolectric.buildActivity(NoxActivity.class, login).setup().get();
		// await retries the click until the fast-play button is shown in a dialog or fragment.
		assertTrue(await(() -> clickInDialog("btn_fast_play")));
		openPayScreen();
		// After login the SDK goes on with the same consume and creates its order exactly once.
		assertEquals(1, calls("consume/create"));
		assertEquals("1.00元", text("tv_price"));
	}

	/**
	 * Clicks the first shown view with this id, looking in each dialog fragment's window and in
	 * each plain fragment's view; returns performClick's result, true when a click listener ran,
	 * or false when no such view is shown.
	 */
	boolean clickInDialog(String id) {
		for (Fragment f : screen.getFragmentManager().getFragments()) {
			View root = f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
					? ((DialogFragment) f).getDialog().getWindow().getDecorView() : f.getView();
			View v = root == null ? null : root.findViewById(id(id));
			if (v != null && v.isShown()) return v.performClick();
		}
		return false;
	}
}
