package com.garbelix.sdk.payment.flow.client.listener;

import com.garbelix.sdk.error.GPCException;

/**
 * Answers init; the items loader treats e.isOccurred() as a failed start.
 */
public interface PaymentClientInitializeListener {

    void onInitialized(GPCException e);
}
