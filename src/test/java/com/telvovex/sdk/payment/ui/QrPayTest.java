package com.telvovex.sdk.payment.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvovex.sdk.SdkTestSupport;
import com.telvovex.sdk.common.result.ApiResponse;
import com.telvovex.sdk.core.ContextRegistry;
import com.telvovex.sdk.payment.PaymentContext;
import com.telvovex.sdk.payment.callback.RechargeCallback;
import com.telvovex.sdk.payment.service.PayResultService;
import com.telvovex.sdk.payment.ui.page.QrPaymentDelegate;
import com.telvovex.sdk.ui.common.activity.NoxActivity;
import com.telvovex.stub.server.PayEndpoints;
import com.nox.client.entity.KSRechargeEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/** The QR pay page (job 4): shows the order's code, counts down, polls the order, closes. */
@RunWith(RobolectricTestRunner.class)
public class QrPayTest extends SdkTestSupport {
    final AtomicReference<ApiResponse<KSRechargeEntity>> result = new AtomicReference<ApiResponse<KSRechargeEntity>>();
    NoxActivity page;

    /** Creates a QR recharge order (payedType 25) and opens the QR page for it. */
    KSRechargeEntity openQrPage() throws Exception {
        login();
        final KSRechargeEntity recharge = new KSRechargeEntity();
        recharge.setPayedType(25);
        recharge.setRechargeMoney(500L);
        final AtomicReference<ApiResponse<KSRechargeEntity>> created = new AtomicReference<ApiResponse<KSRechargeEntity>>();
        final PaymentContext payment = (PaymentContext) ContextRegistry.get("payment_context");
        payment.getAgent().recharge(activity, recharge, 0, new RechargeCallback() {
            public void finish(ApiResponse<KSRechargeEntity> response) {
                created.set(response);
            }
        });
        assertEquals(6, awaitValue(created).getCode());
        assertNotNull(recharge.getPayedOrder());
        // Robolectric binds services only to a binder registered up front.
        Intent bind = new Intent(activity, PayResultService.class).putExtra("rechargeEntity", recharge);
        PayResultService service = Robolectric.buildService(PayResultService.class, bind).create().get();
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity, PayResultService.class), service.onBind(bind));
        NoxActivity.start(activity, new NoxActivity.Page() {
            public void show(NoxActivity a) {
                QrPaymentDelegate.create(a).show(recharge, new RechargeCallback() {
                    public void finish(ApiResponse<KSRechargeEntity> response) {
                        result.set(response);
                    }
                });
            }
        });
        page = Robolectric.buildActivity(NoxActivity.class, shadowOf(activity.getApplication()).getNextStartedActivity()).setup().get();
        return recharge;
    }

    String text(String id) {
        return ((TextView) page.findViewById(page.getResources().getIdentifier(id, "id", page.getPackageName()))).getText().toString();
    }

    @Test
    public void paidOrderIsFoundByPollingAndThePageCloses() throws Exception {
        KSRechargeEntity recharge = openQrPage();
        assertEquals("扫码支付", text("title"));
        ImageView code = (ImageView) page.findViewById(page.getResources().getIdentifier("iv_qrcode", "id", page.getPackageName()));
        assertTrue(code.getDrawable() instanceof BitmapDrawable);
        assertEquals("05:00后自动关闭", text("tv_time"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("04:58后自动关闭", text("tv_time"));

        PayEndpoints.markPaid(recharge.getOrderId());
        assertEquals(0, awaitValue(result).getCode());
        assertTrue(PayEndpoints.isPaid(recharge.getOrderId()));
        assertTrue(page.isFinishing());
    }

    @Test
    public void unpaidPageClosesWhenTheCountdownEnds() throws Exception {
        openQrPage();
        for (int i = 0; i < 400 && ShadowDialog.getLatestDialog() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals("00:00后自动关闭", text("tv_time"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1612, awaitValue(result).getCode());
        assertTrue(page.isFinishing());
    }
}
