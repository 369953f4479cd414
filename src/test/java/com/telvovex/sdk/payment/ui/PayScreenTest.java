/*
 * Tests the pay screen's sums through noxConsume: each test logs in, gives the stub user balance,
 * vouchers or coupons, opens the pay screen for one order and reads its text views by resource
 * name. The voucher is applied first; choosing a discount coupon through the way picker replaces
 * it, and clearing the choice leaves the full price to pay.
 */
package com.telvovex.sdk.payment.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvovex.sdk.SdkTestSupport;
import com.telvovex.sdk.export.entity.KSConsumeEntity;
import com.telvovex.sdk.export.listener.NoxEvent;
import com.telvovex.sdk.ui.common.activity.NoxActivity;
import com.telvovex.stub.server.PayEndpoints;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

/** The pay screen (job 1) and its preferentials (job 2), driven through noxConsume. */
@RunWith(RobolectricTestRunner.class)
public class PayScreenTest extends SdkTestSupport {
    /**
     * Holds the event from noxConsume's callback; null until the SDK answers.
     */
    final AtomicReference<NoxEvent<KSConsumeEntity>> answer = new AtomicReference<NoxEvent<KSConsumeEntity>>();
    String uid;
    NoxActivity screen;

    /** Logs in, runs noxConsume for orderCoin coins and opens the pay screen it starts. */
    NoxActivity consume(long orderCoin) {
        KSConsumeEntity order = new KSConsumeEntity();
        order.setGoodsId("g1");
        order.setGoodsTitle("元宝");
        order.setOrderCoin(orderCoin);
        // goodsPrice is set equal to orderCoin, so tv_price reads the same amount.
        order.setGoodsPrice(orderCoin);
        platform.noxConsume(order, answer::set);
        assertTrue(await(() -> shadowOf(activity).peekNextStartedActivity() != null));
        screen = Robolectric.buildActivity(NoxActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // Waits for either btn_pay or the channel group, whichever the remainder calls for.
        assertTrue(await(() -> view("btn_pay").getVisibility() == View.VISIBLE || view("pay_btn_group").getVisibility() == View.VISIBLE));
        return screen;
    }

    View view(String id) {
        return screen.findViewById(screen.getResources().getIdentifier(id, "id", screen.getPackageName()));
    }

    String text(String id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Clicks and lets delayed UI work (the way picker closes after 250 ms) run. */
    void click(String id) {
        view(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void balanceAndVoucherPayTheOrderAndSuccessShowsTheAmount() throws Exception {
        uid = login().getUid();
        // A 5000 balance and a 300 voucher against a 1000 order: the voucher takes 300, the
        // balance the other 700, and nothing is left to pay.
        PayEndpoints.giveBalance(uid, 5000);
        PayEndpoints.giveVoucher(uid, 300);
        consume(1000);
        assertEquals("元宝", text("tv_goods"));
        assertEquals("10.00元", text("tv_price"));
        assertEquals("代金券", text("tv_way"));
        assertEquals("-3.00元", text("tv_voucher"));
        assertEquals("-7.00元", text("tv_balance"));
        assertEquals("0.00元", text("tv_still_pay"));

        click("btn_pay");
        NoxEvent<KSConsumeEntity> event = awaitValue(answer);
        assertEquals(0, event.getCode());
        assertTrue(await(() -> view("tv_online_pay") != null));
        // The amount shown is the order less the voucher, 1000 - 300 = 700, and the balance drops
        // 5000 - 700 = 4300.
        assertEquals("7.00元", text("tv_online_pay"));
        assertEquals(4300, PayEndpoints.balanceOf(uid));
        click("btn_finish");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void couponRoundsUpAndVoucherFloorsAtZero() throws Exception {
        uid = login().getUid();
        PayEndpoints.giveDiscount(uid, "8.5");
        PayEndpoints.giveVoucher(uid, 1500);
        consume(999);
        // voucher first: 9.99 - 15.00 floors at 0
        assertEquals("0.00元", text("tv_still_pay"));
        assertEquals(View.VISIBLE, view("btn_pay").getVisibility());

        // Opens the way picker; picking the coupon returns to the pay screen.
        click("ll_select_way");
        assertEquals("优惠方式", text("title"));
        click("ll_coupon");
        assertFalse("the picker closes once, back to the pay screen", screen.isFinishing());
        assertEquals("折扣券", text("tv_way"));
        // 999 * 0.85 = 849.15 -> 850; nothing in balance, so a channel pays the rest
        assertEquals("8.50元", text("tv_still_pay"));
        // With 850 left and no balance, the channel buttons show instead of btn_pay.
        assertEquals(View.VISIBLE, view("pay_btn_group").getVisibility());
        // the coupon picker holds all the coupons: its footer says there are no more
        click("ll_select_coupon");
        // Row 0 is the one coupon, row 1 the footer.
        RecyclerView coupons = (RecyclerView) ((ViewGroup) view("recycler_root")).getChildAt(0);
        assertEquals("没有更多了", ((TextView) coupons.findViewHolderForAdapterPosition(1).itemView
                .findViewById(screen.getResources().getIdentifier("tv_footer", "id", screen.getPackageName()))).getText().toString());
        click("icon_back");

        click("ll_select_way");
        // Clearing both preferentials leaves the full 999 coins to pay.
        click("ll_clear");
        assertEquals("不使用优惠", text("tv_way"));
        assertEquals("9.99元", text("tv_still_pay"));
    }
}
