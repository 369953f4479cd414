/*
 * Exercises the user centre's payment pages through noxUserCenter against the stub server:
 * paidOrders settles orders through PaymentContext's agent to give the lists data, open builds the
 * NoxActivity, waits for the centre to load and clicks a row, and helpers read rows of the page's
 * RecyclerView by adapter position. The lists tested here end with a footer row, so item counts
 * are data rows plus one. The host controller is kept so a test can recreate the activity and read
 * the new instance.
 */
package com.telvovex.sdk.payment.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.telvovex.sdk.SdkTestSupport;
import com.telvovex.sdk.core.ContextRegistry;
import com.telvovex.sdk.common.result.ApiResponse;
import com.telvovex.sdk.payment.PaymentContext;
import com.telvovex.sdk.payment.WealthContext;
import com.telvovex.sdk.payment.callback.DealLogCallback;
import com.telvovex.sdk.payment.history.DealListQuery;
import com.telvovex.sdk.payment.callback.ConsumeFinishCallback;
import com.telvovex.sdk.ui.common.activity.NoxActivity;
import com.telvovex.stub.server.PayEndpoints;
import com.telvovex.stub.server.SdkServer;
import com.nox.client.entity.KSConsumeEntity;
import com.nox.client.entity.KSDealLogEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/** The user centre's payment lists, opened from their rows in noxUserCenter. */
@RunWith(RobolectricTestRunner.class)
public class PayListsTest extends SdkTestSupport {
	/**
	 * Set by each test from login; paidOrders and the stub's grants use it.
	 */
	String uid;
	/**
	 * The current NoxActivity; recreate replaces it, so it is read again from host afterwards.
	 */
	NoxActivity nox;
	ActivityController<NoxActivity> host;

	/** n orders of 100 coins settled one after another from the balance (and exclusive coins, with exKey). */
	void paidOrders(int n, String exKey) {
		// Funds exactly n orders of 100 coins.
		PayEndpoints.giveBalance(uid, 100L * n);
		final PaymentContext payment = (PaymentContext) ContextRegistry.get("payment_context");
		for (int i = 0; i < n; i++) {
			final AtomicInteger paid = new AtomicInteger();
			final KSConsumeEntity order = new KSConsumeEntity();
			order.setGoodsTitle("元宝" + i);
			order.setOrderCoin(100L);
			order.setExKey(exKey);
			// consume creates the order and its callback submits it; the finish callback adds 1 on
			// code 0 and 100 on any other, so paid is 1 only when this order settled.
			payment.getAgent().consume(1, order, r -> payment.getAgent().submitConsume(order, 0,
					(ConsumeFinishCallback) s -> paid.addAndGet(s.getCode() == 0 ? 1 : 100)));
			// Each order waits for its own settle before the next starts, so creation order is
			// fixed: 元宝0 oldest, the last index newest.
			assertTrue(await(() -> paid.get() > 0));
			assertEquals(1, paid.get());
		}
	}

	/** Opens the user centre and the page behind the row. */
	Fragment open(String row) {
		platform.noxUserCenter();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		host = Robolectric.buildActivity(NoxActivity.class, intent).setup();
		nox = host.get();
		final Fragment centre = page();
		// The row must be enabled and the centre's order/list call recorded before the click.
		assertTrue(await(() -> view(row).isEnabled() && server.calls.toString().contains("order/list")));
		idle(300);
		view(row).performClick();
		// A different fragment in fragment_root means the row's page replaced the centre.
		assertTrue(await(() -> page() != centre));
		idle(300);
		return page();
	}

	Fragment page() {
		// The fragment currently in the fragment_root container.
		return nox.getFragmentManager().findFragmentById(nox.getResources().getIdentifier("fragment_root", "id", nox.getPackageName()));
	}

	View view(String id) {
		return nox.findViewById(nox.getResources().getIdentifier(id, "id", nox.getPackageName()));
	}

	RecyclerView list() {
		// The page's RecyclerView is the first child of recycler_root.
		return (RecyclerView) ((ViewGroup) view("recycler_root")).getChildAt(0);
	}

	String rowText(int position, String id) {
		// findViewHolderForAdapterPosition gives null for a row that isn't laid out, so only rows
		// on screen can be read.
		View row = list().findViewHolderForAdapterPosition(position).itemView;
		return ((TextView) row.findViewById(nox.getResources().getIdentifier(id, "id", nox.getPackageName()))).getText().toString();
	}

	/** Scrolls to the footer row (the last one), which asks for the next page. */
	void scrollToEnd() {
		// Jumping to the last position brings the footer into view.
		list().scrollToPosition(list().getAdapter().getItemCount() - 1);
		idle(300);
	}

	int calls(String path) {
		int n = 0;
		for (SdkServer.Call c : server.calls) if (c.path.endsWith(path)) n++;
		return n;
	}

	@Test
	public void ordersLoadTheNextPageOnScrollUntilTheTotal() throws Exception {
		uid = login().getUid();
		paidOrders(12, null);
		open("rl_order");
		assertEquals("10 orders + footer", 11, list().getAdapter().getItemCount());
		assertEquals("newest first", "元宝11", rowText(0, "tv_goods"));
		scrollToEnd();
		// The second page adds the last 2 orders: 12 rows + footer = 13.
		assertTrue(await(() -> list().getAdapter().getItemCount() == 13));
		scrollToEnd();
		assertEquals("没有更多了", rowText(12, "tv_footer"));
		assertEquals("no page after the total", 2, calls("order/list"));
	}

	@Test
	public void coinLogIsReadFromTheLocalDealHistory() throws Exception {
		uid = login().getUid();
		paidOrders(2, null);
		open("rl_yeshen_currency");
		// 2 deals + footer.
		assertTrue(await(() -> list() != null && list().getAdapter().getItemCount() == 3));
		assertEquals(1, calls("deal/log"));
		assertTrue(rowText(0, "tv_item_left_top"), rowText(0, "tv_item_left_top").contains("元宝"));
		// Each 100-coin order shows as -1.00.
		assertEquals("-1.00", rowText(0, "tv_item_right"));
	}

	@Test
	public void dealHistoryKeepsTheServerDealsOncePagedNewestFirst() throws Exception {
		uid = login().getUid();
		WealthContext wealth = (WealthContext) ContextRegistry.get("wealth_context");
		// The first sync answers 0 even with no deals on the server.
		assertEquals("no deals yet: the server sends no list and the sync still answers", 0, sync(wealth));
		assertEquals(Integer.valueOf(0), wealth.queryDealList(new DealListQuery(1, 10)).getTotalCount());
		paidOrders(12, null);
		assertEquals(0, sync(wealth));
		assertEquals(0, sync(wealth));
		// Paged locally 10 at a time: page 1 holds 10 of the 12, page 2 the other 2.
		DealListQuery first = wealth.queryDealList(new DealListQuery(1, 10));
		DealListQuery second = wealth.queryDealList(new DealListQuery(2, 10));
		assertEquals("a second sync adds no rows", Integer.valueOf(12), first.getTotalCount());
		assertEquals(10, first.getDealLogs().size());
		assertEquals(2, second.getDealLogs().size());
		// Newest is the first row of page 1, oldest the last row of page 2.
		KSDealLogEntity newest = first.getDealLogs().get(0), oldest = second.getDealLogs().get(1);
		assertTrue(newest.getCreateTime().getTime() >= oldest.getCreateTime().getTime());
		assertTrue(oldest.getCreateTime().getTime() > 0);
		assertEquals(Long.valueOf(100), newest.getChangeCoin());
		assertTrue(newest.getOrderId().startsWith("C"));
	}

	int sync(WealthContext wealth) {
		AtomicReference<ApiResponse<KSDealLogEntity>> synced = new AtomicReference<>();
		wealth.queryDealRecords((DealLogCallback) synced::set);
		// Returns the code the deal-record callback got.
		return awaitValue(synced).getCode();
	}

	@Test
	public void newsTapMarksTheMessageRead() throws Exception {
		uid = login().getUid();
		// Two unread messages; the one added last lists first.
		PayEndpoints.addMessage(uid, "系统维护", 1);
		PayEndpoints.addMessage(uid, "新活动", 1);
		open("rl_news");
		assertTrue(await(() -> list().getAdapter().getItemCount() == 3));
		assertEquals("新活动", rowText(0, "tv_title"));
		assertEquals(View.VISIBLE, dot(0).getVisibility());
		list().findViewHolderForAdapterPosition(0).itemView.findViewById(nox.getResources().getIdentifier("ll_item", "id", nox.getPackageName())).performClick();
		assertTrue(await(() -> calls("msg/save") == 1));
		// Every msg/save sent so far carries isRead 2.
		for (SdkServer.Call c : server.calls) if (c.path.endsWith("msg/save")) assertEquals(2, c.params.optInt("isRead"));
		// back in the news centre later, the message shows read
		assertTrue(await(() -> calls("msg/uc") == 2));
		idle(300);
		// Back to the user centre.
		nox.getFragmentManager().popBackStackImmediate();

		assertEquals("one unread left", View.VISIBLE, view("iv_news_dot").getVisibility());
		view("rl_news").performClick();
		// Reopening the news page lists again, the second msg/list call.
		assertTrue(await(() -> calls("msg/list") == 2 && list().getAdapter().getItemCount() == 3));
		idle(300);
		// The tapped message, row 0, now shows read; row 1 is still unread.
		assertEquals(View.INVISIBLE, dot(0).getVisibility());
		assertEquals(View.VISIBLE, dot(1).getVisibility());
		// reading the last unread one turns the user centre's news dot off on return
		list().findViewHolderForAdapterPosition(1).itemView.findViewById(nox.getResources().getIdentifier("ll_item", "id", nox.getPackageName())).performClick();
		assertTrue(await(() -> calls("msg/save") == 2 && calls("msg/uc") == 3));
		idle(300);
		nox.getFragmentManager().popBackStackImmediate();
		assertEquals(View.INVISIBLE, view("iv_news_dot").getVisibility());
	}

	View dot(int position) {
		return list().findViewHolderForAdapterPosition(position).itemView.findViewById(nox.getResources().getIdentifier("iv_news_dot", "id", nox.getPackageName()));
	}

	@Test
	public void exclusiveCoinsListAndTheChosenOnesLog() throws Exception {
		uid = login().getUid();
		PayEndpoints.giveExclusive(uid, APP_ID, 500);
		paidOrders(2, "EX-" + APP_ID + "-" + uid);
		// Exclusive coins for this app and for another app id, so the list has at least two rows.
		PayEndpoints.giveExclusive(uid, "A200", 300);
		open("rl_exclusive");
		assertTrue(await(() -> list().getAdapter().getItemCount() >= 2));
		int mine = rowText(0, "tv_exclusive_coin").contains("3.00") ? 0 : 1;
		assertEquals("剑战", rowText(mine, "tv_exclusive_name"));
		list().findViewHolderForAdapterPosition(mine).itemView.performClick();
		// The chosen app's log page opens and lists its entries plus the footer.
		assertTrue(await(() -> page().getClass().getSimpleName().equals("ExclusiveLogFragment")
				&& list().getAdapter().getItemCount() == 3));
		assertTrue(rowText(0, "tv_item_left_top").contains("消费"));
		// The latest entry is a 100-coin consume, -1.00.
		assertEquals("-1.00", rowText(0, "tv_item_right"));
	}

	@Test
	public void giftsPageLoadsTheGiftListAndMyGifts() throws Exception {
		uid = login().getUid();
		open("rl_gift");
		WebView web = (WebView) view("webview");
		// The gift page loads the new-gifts URL for this package; the right tab switches it to the
		// user's own gifts.
		assertEquals(server.baseUrl() + "/giftpackage#!/new/" + nox.getPackageName(), shadowOf(web).getLastLoadedUrl());
		view("ll_tab_right").performClick();
		assertEquals(server.baseUrl() + "/giftpackage#!/mine/", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void ticketsPageListsVouchersAndItsTabTheCoupons() throws Exception {
		uid = login().getUid();
		PayEndpoints.giveVoucher(uid, 500);
		PayEndpoints.giveDiscount(uid, "9");
		// One 500-coin voucher, one discount coupon and a coupon dot set on the stub.
		PayEndpoints.setDot(uid, 1, 1);
		open("rl_ticket");
		assertTrue(await(() -> list().getAdapter().getItemCount() == 2 && calls("msg/uc") == 2));
		// 500 coins shown as 5.00.
		assertEquals("5.00", rowText(0, "tv_voucher_1"));
		assertEquals(View.VISIBLE, view("iv_coupon_dot").getVisibility());
		view("ll_tab_right").performClick();
		assertTrue(await(() -> list().getAdapter().getItemCount() == 2 && rowText(0, "tv_discount_1").equals("9")));
		// the coupon dot's count is saved: it stays off on the other tab and on reopening
		assertEquals(View.INVISIBLE, view("iv_coupon_dot").getVisibility());
		assertTrue(await(() -> calls("msg/uc/save") == 1));
		// Back to the left tab, then to the centre, and into the tickets page again.
		view("ll_tab_left").performClick();
		nox.getFragmentManager().popBackStackImmediate();
		view("rl_ticket").performClick();
		assertTrue(await(() -> calls("msg/uc") == 3));
		idle(300);
		assertEquals(View.INVISIBLE, view("iv_coupon_dot").getVisibility());
		// the activity made anew (as the system may): the page's tabs are in the new toolbar
		host.recreate();
		// recreate builds a new activity instance, so nox must be read from host again.
		nox = host.get();
		idle(300);
		assertTrue(view("ll_tab_left").isShown());
	}
}
