/*
 * Stand-in for Huawei's HMS IAP SDK, which no registry here serves; IapClient tells how the
 * stand-in behaves. Only what HuaweiPaymentClient calls.
 */
package com.huawei.hms.iap.entity;

public class ConsumeOwnedPurchaseResult extends IapResult {

    public ConsumeOwnedPurchaseResult(int returnCode, String errMsg) {
        super(returnCode, errMsg);
    }
}
