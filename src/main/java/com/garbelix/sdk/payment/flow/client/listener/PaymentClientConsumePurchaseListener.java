/*
 * Answers consume with the exception for its outcome and a GPCPaymentClientPurchase.
 */
package com.garbelix.sdk.payment.flow.client.listener;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.bean.GPCPaymentClientPurchase;

public interface PaymentClientConsumePurchaseListener {

    void onConsumeFinished(GPCException e, GPCPaymentClientPurchase purchase);
}
