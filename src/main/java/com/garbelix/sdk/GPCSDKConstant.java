/*
 * Holds SDK-wide constants. PaymentType gives each payment platform the lowercase name that
 * PaymentCore sends to the gateway and puts in its error text.
 */
package com.garbelix.sdk;

public class GPCSDKConstant {

    /**
     * The platforms that sell in-app items.
     */
    public enum PaymentType {
        GOOGLE_PLAY("google_play"),
        SAMSUNG("samsung"),
        HUAWEI("huawei");

        private final String name;

        PaymentType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
