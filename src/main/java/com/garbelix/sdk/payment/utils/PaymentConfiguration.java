package com.garbelix.sdk.payment.utils;

/**
 * Payment settings shared by every GPCPayment.
 */
public class PaymentConfiguration {

    private static PaymentConfiguration instance;

    /**
     * Shown as the price of an item whose platform price is not known.
     */
    private String defaultPriceTagText = "";

    /**
     * Creates the shared configuration once; later calls keep it.
     */
    public static synchronized void init() {
        if (instance == null) {
            instance = new PaymentConfiguration();
        }
    }

    public static synchronized PaymentConfiguration getInstance() {
        return instance;
    }

    public synchronized String getDefaultPriceTagText() {
        return defaultPriceTagText;
    }

    public synchronized void setDefaultPriceTagText(String defaultPriceTagText) {
        this.defaultPriceTagText = defaultPriceTagText;
    }
}
