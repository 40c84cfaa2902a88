/*
 * Stand-in for Huawei's HMS IAP SDK, which no registry here serves; IapClient tells how the
 * stand-in behaves. Only what HuaweiPaymentClient calls.
 */
package com.huawei.hms.iap.entity;

public class IsEnvReadyResult extends IapResult {

    private final String country;
    private final String carrierId;

    public IsEnvReadyResult(String country, String carrierId) {
        super(OrderStatusCode.ORDER_STATE_SUCCESS, "");
        this.country = country;
        this.carrierId = carrierId;
    }

    public String getCountry() {
        return country;
    }

    public String getCarrierId() {
        return carrierId;
    }
}
