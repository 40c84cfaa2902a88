/*
 * Answers acknowledgePurchase with the exception that carries its outcome.
 */
package com.garbelix.sdk.payment.flow.client.listener;

import com.garbelix.sdk.error.GPCException;

public interface PaymentClientAcknowledgePurchaseListener {

    void onAcknowledgeFinished(GPCException e);
}
