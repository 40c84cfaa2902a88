/*
 * Stand-in for Huawei's HMS IAP SDK, which no registry here serves; IapClient tells how the
 * stand-in behaves. Only what HuaweiPaymentClient calls.
 */
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
