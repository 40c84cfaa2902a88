package com.garbelix.sdk.payment.core.cache;

import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.payment.bean.GPCGameItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The loaded items of one payment type, by item id. Items loaded later replace those of the same
 * id.
 */
public class PaymentItemsCacheManager {

    private final GPCSDKConstant.PaymentType paymentType;
    private final Map<String, GPCGameItem> items = new HashMap<>();

    public PaymentItemsCacheManager(GPCSDKConstant.PaymentType paymentType) {
        this.paymentType = paymentType;
    }

    public synchronized void putItems(List<GPCGameItem> loadedItems) {
        for (GPCGameItem item : loadedItems) {
            items.put(item.getId(), item);
        }
    }

    /**
     * The loaded item of that id, or null.
     */
    public synchronized GPCGameItem getItem(String itemId) {
        return items.get(itemId);
    }
}
