package com.garbelix.sdk.payment.bean;

import org.json.JSONObject;

/**
 * What the SDK server's payment gateway answers for a verified purchase.
 */
public class GPCPaymentGatewayResult {

    private final String userId;
    private final String gameId;
    private final String itemId;
    private final String order;

    public GPCPaymentGatewayResult(JSONObject data) {
        userId = data.optString("user_id");
        gameId = data.optString("game_id");
        itemId = data.optString("item_id");
        order = data.optString("order");
    }

    public String getUserId() {
        return userId;
    }

    public String getGameId() {
        return gameId;
    }

    public String getItemId() {
        return itemId;
    }

    /** The verified order: the platform's purchase token, or the order given to fraudPay. */
    public String getOrder() {
        return order;
    }
}
