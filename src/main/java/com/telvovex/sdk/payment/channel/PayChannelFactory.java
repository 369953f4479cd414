package com.telvovex.sdk.payment.channel;

import android.app.Activity;

import com.telvovex.sdk.payment.PaymentContext;
import com.telvovex.sdk.payment.channel.impl.AppPayChannel;
import com.telvovex.sdk.payment.channel.impl.base.PayChannel;
import com.telvovex.sdk.payment.exception.PayException;

import java.util.WeakHashMap;

/**
 * Picks the pay channel for a pay type, one factory per payment context. The channel last chosen
 * is kept so activity results can reach it.
 */
public class PayChannelFactory {
    private static final WeakHashMap<PaymentContext, PayChannelFactory> factories = new WeakHashMap<PaymentContext, PayChannelFactory>();
    private PayChannel current;

    private PayChannelFactory() {
    }

    public static synchronized PayChannelFactory getFactory(PaymentContext context) {
        PayChannelFactory factory = factories.get(context);
        if (factory == null) {
            factory = new PayChannelFactory();
            factories.put(context, factory);
        }
        return factory;
    }

    /**
     * The QR types (25, 26, 27) and 99 (nothing left to pay) have no money channel, nor has a
     * missing activity.
     */
    public PayChannel getChannel(Activity activity, int payedType) throws PayException {
        if (activity == null) {
            throw new PayException(payedType, "no activity for pay type " + payedType);
        }
        if (payedType <= 0 || payedType == 25 || payedType == 26 || payedType == 27 || payedType == 99) {
            throw new PayException(payedType, "no pay channel for pay type " + payedType);
        }
        current = new AppPayChannel(activity, payedType);
        return current;
    }

    public PayChannel getCurrentChannel() {
        return current;
    }
}
