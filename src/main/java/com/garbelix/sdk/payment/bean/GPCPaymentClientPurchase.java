package com.garbelix.sdk.payment.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the platform reports it: its type ("inapp" or "subs"), the purchase data JSON and
 * the platform's signature of it.
 */
public class GPCPaymentClientPurchase {

    private final String type;
    private final String purchaseData;
    private final String signature;
    private String sku;
    private String token;

    /**
     * Purchase data that is missing or not JSON leaves the sku and token null.
     */
    public GPCPaymentClientPurchase(String type, String purchaseData, String signature) {
        this.type = type;
        this.purchaseData = purchaseData;
        this.signature = signature;
        if (purchaseData != null) {
            try {
                JSONObject json = new JSONObject(purchaseData);
                sku = json.optString("productId", null);
                token = json.optString("purchaseToken", null);
            } catch (JSONException e) {
                sku = null;
                token = null;
            }
        }
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public String getSignature() {
        return signature;
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "GPCPaymentClientPurchase{type=" + type + ", sku=" + sku + ", token=" + token + "}";
    }
}
