/*
 * The callbacks through which a purchase's progress is reported. onGPCPurchaseFinished receives
 * the platform purchase and the gateway result together. onGPCPurchaseFailed names the stage that
 * failed as a GPCPurchaseFailureType and passes the purchase along.
 */
package com.garbelix.sdk.payment.flow.listener;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.GPCPayment;
import com.garbelix.sdk.payment.bean.GPCGameItem;
import com.garbelix.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.sdk.payment.bean.GPCPaymentGatewayResult;

/**
 * The steps of a purchase as PaymentCore reports them. Every exception passed is non-null;
 * noneException() stands for success.
 */
public interface IGPCPurchaseStateListener {

    void onGPCPurchasePreparingFinished(GPCException e);

    void onGPCPurchaseStartingFinished(GPCException e);

    void onGPCPurchaseFinished(GPCException e, GPCPaymentClientPurchase gpcClientPurchase, GPCPaymentGatewayResult gpcGatewayResult);

    void onGPCPurchaseFailed(GPCException e, GPCPayment.GPCPurchaseFailureType failedFlow, GPCPaymentClientPurchase purchase);

    /**
     * Receives the item id as a string instead of a purchase or a game item.
     */
    void OnGPCPurchaseFailedDueToThePendingPurchaseOfTheSameItem(GPCException e, String itemID);

    void onGPCPurchaseSuccessFromPlatfrom(GPCPaymentClientPurchase purchase);

    void onGPCSubscriptionShouldMakeRecurringPaymentsInstead(GPCGameItem gameItem);
}
