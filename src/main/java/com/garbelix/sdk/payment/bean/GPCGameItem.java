package com.garbelix.sdk.payment.bean;

import org.json.JSONObject;

/**
 * A game's item as the SDK's server lists it, with the platform's product that sells it.
 */
public class GPCGameItem {

    public static final String TYPE_IN_APP = "inapp";
    public static final String TYPE_SUBSCRIPTION = "subs";

    private final String id;
    private final String title;
    private final String productId;
    private final String type;
    private String price;

    public GPCGameItem(JSONObject json) {
        id = json.optString("id", null);
        title = json.optString("title");
        productId = json.optString("product_id");
        type = json.optString("type", TYPE_IN_APP);
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /** The platform's product id. */
    public String getProductId() {
        return productId;
    }

    /** TYPE_IN_APP or TYPE_SUBSCRIPTION. */
    public String getType() {
        return type;
    }

    /** The price text to show. */
    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
