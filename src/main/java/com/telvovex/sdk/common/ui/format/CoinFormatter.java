package com.telvovex.sdk.common.ui.format;

import java.text.DecimalFormat;

/**
 * Coins and prices are kept in cents (100 = 1.00) and shown with two decimals.
 */
public class CoinFormatter {

    public static String formatCoin(Number coin) {
        long value = coin == null ? 0L : coin.longValue();
        return new DecimalFormat("0.00").format(value / 100.0);
    }
}
