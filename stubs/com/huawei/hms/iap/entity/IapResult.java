/*
 * Stand-in for Huawei's HMS IAP SDK, which no registry here serves; IapClient tells how the
 * stand-in behaves. Only what HuaweiPaymentClient calls.
 */
package com.huawei.hms.iap.entity;

/**
 * What every result carries: 0 for success, else an OrderStatusCode, and a message.
 */
public abstract class IapResult {

    private final int returnCode;
    private final String errMsg;

    protected IapResult(int returnCode, String errMsg) {
        this.returnCode = returnCode;
        this.errMsg = errMsg;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public String getErrMsg() {
        return errMsg;
    }
}
