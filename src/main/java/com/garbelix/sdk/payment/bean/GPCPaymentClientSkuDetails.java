package com.garbelix.sdk.payment.bean;

import com.huawei.hms.iap.entity.ProductInfo;

/**
 * A product as the platform sells it.
 */
public class GPCPaymentClientSkuDetails {

    private final String type;
    private final ProductInfo productInfo;

    public GPCPaymentClientSkuDetails(String type, ProductInfo productInfo) {
        this.type = type;
        this.productInfo = productInfo;
    }

    /** "inapp" or "subs". */
    public String getType() {
        return type;
    }

    public String getSku() {
        return productInfo.getProductId();
    }

    /** The price as the platform shows it, with its currency. */
    public String getPrice() {
        return productInfo.getPrice();
    }
}
