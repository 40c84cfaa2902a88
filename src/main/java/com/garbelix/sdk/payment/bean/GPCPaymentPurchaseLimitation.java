/*
 * Pairs each purchase limit with an integer value. The single constant, None, carries 0.
 */
package com.garbelix.sdk.payment.bean;

/**
 * A user's purchase limit.
 */
public enum GPCPaymentPurchaseLimitation {
    GPCPaymentPurchaseLimitationNone(0);

    private final int value;

    GPCPaymentPurchaseLimitation(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
