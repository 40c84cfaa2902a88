/*
 * Stand-in for Huawei's HMS IAP SDK, which no registry here serves; IapClient tells how the
 * stand-in behaves. Only what HuaweiPaymentClient calls.
 */
package com.huawei.hms.common;

import com.huawei.hms.support.api.client.Status;

public class ApiException extends Exception {

    private final Status status;

    public ApiException(Status status) {
        super("status code " + status.getStatusCode());
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }

    public int getStatusCode() {
        return status.getStatusCode();
    }

    public String getStatusMessage() {
        return getMessage();
    }
}
