package com.telvovex.sdk.payment;

import android.content.Context;

import com.telvovex.sdk.common.cache.BaseContext;
import com.telvovex.sdk.common.database.DatabaseConfig;
import com.nox.client.entity.KSAppActiveDiscountUserEntity;
import com.nox.client.entity.KSAppActiveVoucherUserEntity;
import com.nox.client.entity.KSConsumeEntity;

/**
 * The payment face of the wealth context (registered as "wealth_context"): the price rules the
 * pay screen applies to an order, and the context the wealth-side requests and the deal history
 * run in.
 */
public abstract class PaymentView extends BaseContext {

    public PaymentView(BaseContext parent, Context context) {
        super(parent, context);
    }

    /**
     * The payment database (deal history), the same file PaymentContext uses.
     */
    public DatabaseConfig getDatabase() {
        return PaymentContext.DATABASE;
    }

    /**
     * Pays the order at the coupon's discount rate (rounded up to whole coins).
     */
    public abstract KSConsumeEntity applyDiscount(KSConsumeEntity consumeEntity, KSAppActiveDiscountUserEntity activeDiscountUser);

    /**
     * Takes the voucher's value off the order (never below zero).
     */
    public abstract KSConsumeEntity applyVoucher(KSConsumeEntity consumeEntity, KSAppActiveVoucherUserEntity activeVoucherUser);
}
