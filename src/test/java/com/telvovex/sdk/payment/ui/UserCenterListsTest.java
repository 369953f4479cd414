package com.telvovex.sdk.payment.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvovex.sdk.SdkTestSupport;
import com.telvovex.sdk.common.result.ApiResponse;
import com.telvovex.sdk.core.ContextRegistry;
import com.telvovex.sdk.export.entity.KSUserEntity;
import com.telvovex.sdk.payment.PaymentAgent;
import com.telvovex.sdk.payment.PaymentContext;
import com.telvovex.sdk.payment.WealthContext;
import com.telvovex.sdk.payment.callback.AppMsgCallback;
import com.telvovex.sdk.payment.callback.ConsumeFinishCallback;
import com.telvovex.sdk.payment.callback.PaymentApi;
import com.telvovex.sdk.payment.ui.page.CoinLogDelegate;
import com.telvovex.sdk.payment.ui.page.ExclusiveListTitleBar;
import com.telvovex.sdk.payment.ui.page.NewsTitleBar;
import com.telvovex.sdk.payment.ui.page.OrderListDelegate;
import com.telvovex.sdk.payment.ui.page.VoucherListPage;
import com.telvovex.sdk.payment.ui.view.OrderListFragment;
import com.telvovex.sdk.ui.common.activity.NoxActivity;
import com.telvovex.stub.server.PayEndpoints;
import com.nox.client.entity.KSAppMsgEntity;
import com.nox.client.entity.KSConsumeEntity;
import com.nox.client.entity.KSMyOrderEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/** The user centre's payment lists (job 3), each opened the way the user centre opens it. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterListsTest extends SdkTestSupport {
    NoxActivity screen;

    void open(NoxActivity.Page page) {
        NoxActivity.start(activity, page);
        screen = Robolectric.buildActivity(NoxActivity.class, shadowOf(activity.getApplication()).getNextStartedActivity()).setup().get();
        idle(1500);
    }

    View view(String id) {
        return screen.findViewById(screen.getResources().getIdentifier(id, "id", screen.getPackageName()));
    }

    String text(String id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** The list rows' texts under recycler_root (laid out first). */
    String rows() {
        RecyclerView list = (RecyclerView) ((ViewGroup) view("recycler_root")).getChildAt(0);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) collect(list.getChildAt(i), b);
        return b.toString();
    }

    void collect(View v, StringBuilder b) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) b.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), b);
    }

    @Test
    public void voucherAndCouponTabsListTheUsersTickets() throws Exception {
        String uid = login().getUid();
        PayEndpoints.giveVoucher(uid, 500);
        PayEndpoints.giveDiscount(uid, "9");
        open(new NoxActivity.Page() {
            public void show(NoxActivity a) {
                VoucherListPage.create(a).showFragment();
            }
        });
        assertTrue(rows().contains("5.00|代金券|"));
        view("ll_tab_right").performClick();
        idle(1500);
        assertTrue(rows().startsWith("9|折|"));
        view("icon_back").performClick();
        idle(1000);
        assertTrue(rows().contains("5.00|代金券|"));
    }

    @Test
    public void giftPageTabsLoadTheGameGiftsAndTheUsersGifts() throws Exception {
        final KSUserEntity user = login();
        open(new NoxActivity.Page() {
            public void show(NoxActivity a) {
                com.nox.client.entity.KSUserEntity me = new com.nox.client.entity.KSUserEntity();
                me.setUid(user.getUid());
                me.setAccessToken(user.getAccessToken());
                com.telvovex.sdk.payment.ui.page.GiftPage.create(a).bindData(me, null);
            }
        });
        android.webkit.WebView web = (android.webkit.WebView) view("webview");
        assertEquals("http://events.example/giftpackage#!/new/" + screen.getPackageName(), shadowOf(web).getLastLoadedUrl());
        view("ll_tab_right").performClick();
        assertEquals("http://events.example/giftpackage#!/mine/", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void unreadNewsTurnsReadAndExclusiveOpensItsLog() throws Exception {
        final KSUserEntity user = login();
        PayEndpoints.addMessage(user.getUid(), "活动开启", 2);
        PayEndpoints.giveExclusive(user.getUid(), APP_ID, 300);
        open(new NoxActivity.Page() {
            public void show(NoxActivity a) {
                NewsTitleBar.create(a).show(null);
            }
        });
        assertEquals("消息中心", text("title"));
        assertTrue(rows().startsWith("活动开启|"));
        assertEquals(View.VISIBLE, view("iv_news_dot").getVisibility());
        view("ll_item").performClick();
        idle(1000);
        // marked read on the server: the next fetch of the list answers isRead 2
        final AtomicReference<ApiResponse<KSAppMsgEntity>> again = new AtomicReference<ApiResponse<KSAppMsgEntity>>();
        ((WealthContext) ContextRegistry.get("wealth_context")).fetchDealListWithLogin(1, 10, new AppMsgCallback() {
            public void finish(ApiResponse<KSAppMsgEntity> response) {
                again.set(response);
            }
        });
        assertEquals(2, awaitValue(again).getList().get(0).getIsRead().intValue());

        open(new NoxActivity.Page() {
            public void show(NoxActivity a) {
                ExclusiveListTitleBar.create(a).show(null);
            }
        });
        assertTrue(rows().contains("3.00个|"));
        ((RecyclerView) ((ViewGroup) view("recycler_root")).getChildAt(0)).getChildAt(0).performClick();
        idle(1500);
        assertTrue(text("title").endsWith("独代币"));
        assertEquals("暂无记录", text("tv_hint"));
    }

    @Test
    public void paidOrdersFillTheCoinLogAndTheOrderListPages() throws Exception {
        String uid = login().getUid();
        PayEndpoints.giveBalance(uid, 100000);
        final PaymentAgent agent = ((PaymentContext) ContextRegistry.get("payment_context")).getAgent();
        for (int i = 1; i <= 11; i++) {
            final KSConsumeEntity order = new KSConsumeEntity();
            order.setGoodsTitle("礼包" + i);
            order.setOrderCoin(100L * i);
            order.setPayedMoney(100L * i);
            final AtomicReference<ApiResponse<KSConsumeEntity>> paid = new AtomicReference<ApiResponse<KSConsumeEntity>>();
            agent.consume(1, order, new ConsumeFinishCallback() {
                public void finish(ApiResponse<KSConsumeEntity> created) {
                    agent.submitConsume(order, 0, new ConsumeFinishCallback() {
                        public void finish(ApiResponse<KSConsumeEntity> response) {
                            paid.set(response);
                        }
                    });
                }
            });
            assertEquals(0, awaitValue(paid).getCode());
        }
        open(new NoxActivity.Page() {
            public void show(NoxActivity a) {
                CoinLogDelegate.create(a).show();
            }
        });
        assertEquals("夜神币明细", text("title"));
        // newest first, one page of 10 from the local deal history, more to come
        String log = rows();
        assertTrue(log.startsWith("礼包11|"));
        assertTrue(log.contains("11.00|") && !log.contains("礼包1|") && log.endsWith("加载中…|"));

        final AtomicReference<ApiResponse<List<KSMyOrderEntity>>> first = new AtomicReference<ApiResponse<List<KSMyOrderEntity>>>();
        agent.queryMyOrders(1, 10, new PaymentApi() {
            public void finish(ApiResponse<List<KSMyOrderEntity>> response) {
                first.set(response);
            }
        });
        final ApiResponse<List<KSMyOrderEntity>> page1 = awaitValue(first);
        assertEquals(10, page1.getData().size());
        open(new NoxActivity.Page() {
            public void show(NoxActivity a) {
                OrderListDelegate.create(a).show(page1.getData(), page1.getTotal());
            }
        });
        final OrderListFragment orders = (OrderListFragment) screen.getFragmentManager()
                .findFragmentById(screen.getResources().getIdentifier("fragment_root", "id", screen.getPackageName()));
        assertEquals(10, orders.getModel().getOrders().size());
        orders.getLoader().loadNextPage();
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                return orders.getModel().getOrders().size() == 11;
            }
        }));
        assertTrue(orders.getModel().isAllLoaded());
    }
}
