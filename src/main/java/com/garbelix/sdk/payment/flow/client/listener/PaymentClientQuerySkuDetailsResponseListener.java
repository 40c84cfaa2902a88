/*
 * Answers querySkuDetails; the items loader ignores e, maps each entry's getSku to getPrice, and
 * reads a null list as no prices.
 */
package com.garbelix.sdk.payment.flow.client.listener;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.bean.GPCPaymentClientSkuDetails;

import java.util.List;

public interface PaymentClientQuerySkuDetailsResponseListener {

    void onSkuDetailsResponse(GPCException e, List<GPCPaymentClientSkuDetails> skuDetails);
}
