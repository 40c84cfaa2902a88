package com.garbelix.sdk.payment.flow.client;

import android.app.Activity;

import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.payment.flow.client.huawei.HuaweiPaymentClient;

/**
 * Decides which platform client serves a payment type.
 */
public class PaymentClients {

    /**
     * The client for the type, or null for a type that has no client in this SDK.
     */
    public static IGPCPaymentClient forType(GPCSDKConstant.PaymentType paymentType, Activity activity) {
        if (paymentType == GPCSDKConstant.PaymentType.HUAWEI) {
            return HuaweiPaymentClient.getInstance(activity);
        }
        return null;
    }
}
