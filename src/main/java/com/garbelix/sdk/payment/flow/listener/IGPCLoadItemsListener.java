package com.garbelix.sdk.payment.flow.listener;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.bean.GPCGameItem;

import java.util.List;

public interface IGPCLoadItemsListener {

    /**
     * Called once a load ends: the items, or null with the error.
     */
    void onPaymentItemsLoadFinished(GPCException e, List<GPCGameItem> items);
}
