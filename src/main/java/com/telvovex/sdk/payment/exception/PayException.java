package com.telvovex.sdk.payment.exception;

/**
 * A pay channel could not be chosen for the pay type, or could not start the payment.
 */
public class PayException extends Exception {
    private final int payType;

    public PayException(int payType, String message) {
        super(message);
        this.payType = payType;
    }

    public PayException(int payType, String message, Throwable cause) {
        super(message, cause);
        this.payType = payType;
    }

    public int getPayType() {
        return payType;
    }
}
