package com.telvovex.sdk.payment.ui.loader;

import android.content.Context;

import com.telvovex.sdk.payment.PaymentContext;
import com.telvovex.sdk.payment.WealthContext;
import com.telvovex.sdk.core.ContextRegistry;
import com.telvovex.sdk.utils.ResourceUtils;

/**
 * What the payment page loaders share: the list page size (nox_page_size) and the registered
 * payment scopes they load through.
 */
public class PageSize {
    public static int of(Context context) {
        return context.getResources().getInteger(ResourceUtils.getIntegerId(context, "nox_page_size"));
    }

    public static WealthContext wealth() {
        return (WealthContext) ContextRegistry.get("wealth_context");
    }

    public static PaymentContext payment() {
        return (PaymentContext) ContextRegistry.get("payment_context");
    }
}
