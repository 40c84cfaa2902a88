/*
 * Answers queryPurchases with an exception and the list of purchases that came back.
 */
package com.garbelix.sdk.payment.flow.client.listener;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.bean.GPCPaymentClientPurchase;

import java.util.List;

public interface PaymentClientQueryPurchasesListener {

    void onQueryPurchasesFinished(GPCException e, List<GPCPaymentClientPurchase> purchases);
}
