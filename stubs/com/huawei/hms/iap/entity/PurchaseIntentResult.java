/*
 * Stand-in for Huawei's HMS IAP SDK, which no registry here serves; IapClient tells how the
 * stand-in behaves. Only what HuaweiPaymentClient calls.
 */
package com.huawei.hms.iap.entity;

import com.huawei.hms.support.api.client.Status;

/**
 * Its status's resolution is the payment screen.
 */
public class PurchaseIntentResult extends IapResult {

    private final Status status;

    public PurchaseIntentResult(Status status) {
        super(OrderStatusCode.ORDER_STATE_SUCCESS, "");
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}
