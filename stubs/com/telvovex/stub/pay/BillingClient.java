// Stands in for the vendor app-pay billing SDK (Alipay/WeChat-style app pay) that the SDK's money channel calls.
package com.telvovex.stub.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.telvovex.stub.server.PayEndpoints;

/**
 * A billing client with no pay app behind it. Nobody can pay here, so the answer is "not paid":
 * pending (the pay app was left without a result) or, after {@link #setCancelByUser(boolean)},
 * cancelled. An order counts as paid only when a test has marked it paid on the server stand-in
 * with {@link PayEndpoints#markPaid(String)}. The answer arrives on the main looper, as the pay
 * app's callback would.
 */
public class BillingClient {
    public static final int STATUS_PAID = 9000;
    public static final int STATUS_PENDING = 8000;
    public static final int STATUS_CANCELLED = 6001;
    public static final int STATUS_FAILED = 4000;

    private static volatile boolean cancelByUser;

    public interface Listener {
        void onResult(int status, String message);
    }

    private final Activity activity;

    public BillingClient(Activity activity) {
        this.activity = activity;
    }

    /** Test hook: the next payments are answered as cancelled by the user instead of pending. */
    public static void setCancelByUser(boolean cancel) {
        cancelByUser = cancel;
    }

    public void pay(final String orderId, String payInfo, int channel, final Listener listener) {
        if (activity == null || payInfo == null || payInfo.length() == 0) {
            throw new IllegalArgumentException("pay info missing for channel " + channel);
        }
        final int status;
        final String message;
        if (PayEndpoints.isPaid(orderId)) {
            status = STATUS_PAID;
            message = "paid";
        } else if (cancelByUser) {
            status = STATUS_CANCELLED;
            message = "cancelled by user";
        } else {
            status = STATUS_PENDING;
            message = "no payment made";
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(status, message);
            }
        });
    }
}
