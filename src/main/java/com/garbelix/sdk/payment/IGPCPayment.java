/*
 * Declares what a game calls for payments: setup and teardown (initialize, destroy, and
 * onActivityResult forwarding), the game and user ids, and three ways to buy: pay for in-app
 * items, subscribeTo for subscriptions, and fraudPay for an order paid outside the platform.
 */
package com.garbelix.sdk.payment;

import android.app.Activity;
import android.content.Intent;

import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.payment.bean.GPCPaymentPayload;

/**
 * In-app payment as the SDK offers it to a game.
 */
public interface IGPCPayment {

    void destroy();

    void fraudPay(String gpcItemId, String order, GPCPaymentPayload paymentPayload);

    Activity getActivity();

    String getGameId();

    GPCSDKConstant.PaymentType getPaymentType();

    String getUserID();

    void initialize(GPCPayment.GPCPurchaseListener purchaseListener);

    boolean isAvailable();

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    void pay(String gpcItemId, GPCPaymentPayload paymentPayload);

    void setGameId(String gameGxID);

    void setUserID(String userGxID);

    void subscribeTo(String gpcItemId, GPCPaymentPayload paymentPayload);
}
