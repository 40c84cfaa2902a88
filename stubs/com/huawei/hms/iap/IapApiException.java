/*
 * Stand-in for Huawei's HMS IAP SDK, which no registry here serves; IapClient tells how the
 * stand-in behaves. Only what HuaweiPaymentClient calls.
 */
package com.huawei.hms.iap;

import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.api.client.Status;

public class IapApiException extends ApiException {

    public IapApiException(Status status) {
        super(status);
    }
}
