/*
 * The interface a platform's billing client implements for the payment flow; each operation
 * answers through its own listener, and every listener is handed a GPCException for the outcome.
 * The items loader calls init first and calls querySkuDetails only from init's callback, and only
 * after e.isOccurred() is false. For that query it splits its product ids into an in-app list and
 * a subscription list. PaymentClients.forType returns the client for a payment type, or null for a
 * type that has none.
 */
package com.garbelix.sdk.payment.flow.client;

import android.content.Intent;

import com.garbelix.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientAcknowledgePurchaseListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientConsumePurchaseListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientInitializeListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientPurchasedListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientQueryPurchasesListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientQuerySkuDetailsResponseListener;

import java.util.List;

/**
 * A platform's in-app billing, as the payment flow uses it. Product types are "inapp" and "subs".
 */
public interface IGPCPaymentClient {

    void destroy();

    void init(PaymentClientInitializeListener initializeListener);

    boolean isAvailable(String purchaseRef, boolean force);

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    void purchaseFlow(String productId, String productType, String purchaseRef, String developerPayload,
                      PaymentClientPurchasedListener listener);

    void queryPurchases(PaymentClientQueryPurchasesListener listener);

    void querySkuDetails(List<String> inAppSkuList, List<String> subsSkuList, PaymentClientQuerySkuDetailsResponseListener listener);

    void acknowledgePurchase(GPCPaymentClientPurchase purchase, String developerChallenge,
                             PaymentClientAcknowledgePurchaseListener listener);

    void consume(GPCPaymentClientPurchase purchase, String developerChallenge, PaymentClientConsumePurchaseListener listener);
}
