package com.telvovex.sdk.payment;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.telvovex.sdk.common.cache.BaseContext;
import com.telvovex.sdk.common.database.DatabaseConfig;
import com.telvovex.sdk.common.result.ActivityResultHandler;
import com.telvovex.sdk.common.result.ApiResponse;
import com.telvovex.sdk.common.result.PendingCallback;
import com.telvovex.sdk.payment.callback.ConsumeFinishCallback;
import com.telvovex.sdk.payment.channel.PayChannelFactory;
import com.telvovex.sdk.payment.ui.page.ConsumePresenter;
import com.telvovex.sdk.utils.Logger;
import com.nox.client.entity.KSConsumeEntity;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * PaymentContext 支付作用域 (registered as "payment_context")
 * Holds the PaymentAgent that creates, recharges and settles consume orders, the handler that
 * brings pay-result polling back to the main thread (message 108), the deal-history database and
 * the pay channel's activity-result hook.
 */
public class PaymentContext extends BaseContext {
    public static final int MSG_PAY_RESULT = 108;
    /** The payment database file (deal history), shared with the wealth context. */
    static final DatabaseConfig DATABASE = new DatabaseConfig("nox_payment.db", 1);

    private PaymentAgent agent;

    public PaymentContext(BaseContext ctx, Context context) {
        super(ctx, context);
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_PAY_RESULT) {
                    // The poller filled in code, data and message; its callback hears it here.
                    PendingCallback pending = (PendingCallback) msg.obj;
                    pending.dispatch(pending.toResponse());
                } else {
                    // Anything else (e.g. 301, a crypto failure) is the parent's business.
                    BaseContext parent = getParent();
                    if (parent != null) {
                        parent.getHandler().sendMessage(Message.obtain(msg));
                    }
                }
            }
        };
    }

    /**
     * Built on first use, after the handler and database exist, since the agent takes both.
     */
    public synchronized PaymentAgent getAgent() {
        if (agent == null) {
            agent = new PaymentAgent(this, getContext(), getAppEntity());
        }
        return agent;
    }

    public DatabaseConfig getDatabase() {
        return DATABASE;
    }

    /**
     * The pay channel chosen last, which gets the pay app's activity result; null before any
     * money recharge.
     */
    public ActivityResultHandler getResultHandler() {
        return PayChannelFactory.getFactory(this).getCurrentChannel();
    }

    /**
     * Exclusive coins the rebate rule gives back for paying the remaining coins. The rule is the
     * rebate rate, e.g. "0.1" gives 10 for 100; the result is rounded down. An empty or unreadable
     * rule gives nothing.
     */
    public long computeExclusive(long remaining, String rule) {
        if (rule == null || rule.trim().length() == 0 || remaining <= 0) {
            return 0;
        }
        try {
            return new BigDecimal(remaining).multiply(new BigDecimal(rule.trim()))
                    .setScale(0, RoundingMode.FLOOR).longValue();
        } catch (NumberFormatException e) {
            Logger.warn("PaymentContext", "bad rebate rule " + rule);
            return 0;
        }
    }

    /**
     * The game's consume: creates the order on the server (goods, price, role from the entity),
     * then opens the pay screen for it. The callback gets the settled order (code 0) from the pay
     * screen, or the failure code of the order creation.
     */
    public void consume(final Activity activity, final KSConsumeEntity entity, final ConsumeFinishCallback callback) {
        getAgent().consume(1, entity, new ConsumeFinishCallback() {
            @Override
            public void finish(ApiResponse<KSConsumeEntity> response) {
                if (response.getCode() == 0) {
                    ConsumePresenter.start(activity, response.getData(), callback);
                } else {
                    callback.finish(response);
                }
            }
        });
    }
}
