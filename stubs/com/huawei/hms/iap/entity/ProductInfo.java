/*
 * Stand-in for Huawei's HMS IAP SDK, which no registry here serves; IapClient tells how the
 * stand-in behaves. Only what HuaweiPaymentClient calls.
 */
package com.huawei.hms.iap.entity;

public class ProductInfo {

    private final String productId;
    private final int priceType;
    private final String price;

    public ProductInfo(String productId, int priceType, String price) {
        this.productId = productId;
        this.priceType = priceType;
        this.price = price;
    }

    public String getProductId() {
        return productId;
    }

    public int getPriceType() {
        return priceType;
    }

    /** The price as shown to the user, with its currency. */
    public String getPrice() {
        return price;
    }
}
