package com.garbelix.sdk.payment.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's detail of a purchase (its server, character, and so on), sent as the developer
 * payload.
 */
public class GPCPaymentPayload {

    private final JSONObject detail = new JSONObject();

    public GPCPaymentPayload put(String key, String value) {
        try {
            detail.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    /** The detail as a JSON object. */
    @Override
    public String toString() {
        return detail.toString();
    }
}
