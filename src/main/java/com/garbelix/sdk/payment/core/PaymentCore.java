/*
 * Drives one purchase through chained callbacks. It looks the item up in the cache, initializes
 * the platform client, checks the platform's owned purchases for the same product, starts the
 * platform purchase, sends the purchase to the SDK server's gateway, and then consumes or
 * acknowledges it. Each step continues only from the previous step's listener. Every outcome goes
 * to the single IGPCPurchaseStateListener, which must be set before pay, subscribeTo or fraudPay.
 * fraudPay skips the platform and goes straight to the gateway.
 */
package com.garbelix.sdk.payment.core;

import android.app.Activity;
import android.content.Intent;

import com.garbelix.operations.utils.ExcutorUtils;
import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.GPCPayment.GPCPurchaseFailureType;
import com.garbelix.sdk.payment.bean.GPCGameItem;
import com.garbelix.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.sdk.payment.bean.GPCPaymentGatewayResult;
import com.garbelix.sdk.payment.bean.GPCPaymentPayload;
import com.garbelix.sdk.payment.core.cache.PaymentItemsCacheManager;
import com.garbelix.sdk.payment.flow.client.IGPCPaymentClient;
import com.garbelix.sdk.payment.flow.client.PaymentClients;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientAcknowledgePurchaseListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientConsumePurchaseListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientInitializeListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientPurchasedListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientQueryPurchasesListener;
import com.garbelix.sdk.payment.flow.listener.IGPCPurchaseStateListener;
import com.garbelix.sdk.payment.utils.PaymentServer;
import com.garbelix.util.LogUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs a purchase: the item from the cache, the platform client's purchase, the SDK server's
 * gateway, then the platform's consume or acknowledge. Steps up to the platform's purchase run on
 * the calling thread; the gateway's answer, and what follows it, arrive on a worker thread.
 */
public class PaymentCore {

    private static final String TAG = "PaymentCore";

    /** The item is not among the loaded items. */
    public static final String ERROR_ITEM_NOT_LOADED = "120301";
    /** The payment type has no platform client in this SDK. */
    public static final String ERROR_NO_PAYMENT_CLIENT = "120302";
    /** The user still owns an unconsumed purchase of the same product. */
    public static final String ERROR_PENDING_PURCHASE = "120303";
    /** The platform's purchase was cancelled by the user. */
    public static final String CODE_USER_CANCELED = "-3";

    private final Activity activity;
    private final GPCSDKConstant.PaymentType paymentType;
    /**
     * The game and user ids are mutable and are read only when gatewayParams builds a request, so
     * a later setter call changes what a purchase that has not reached the gateway sends.
     */
    private String gameId;
    private String userId;
    private final PaymentItemsCacheManager cacheManager;
    /**
     * Null when PaymentClients has no client for the type. isAvailable and onActivityResult then
     * return false, destroy does nothing, and purchase fails with ERROR_NO_PAYMENT_CLIENT.
     */
    private final IGPCPaymentClient paymentClient;
    /**
     * It is dereferenced with no null check on every path, including the item lookup, so it has to
     * be set before any purchase call.
     */
    private IGPCPurchaseStateListener purchaseStateListener;

    public PaymentCore(Activity activity, GPCSDKConstant.PaymentType paymentType, String gameId, String userId,
                       PaymentItemsCacheManager cacheManager) {
        this.activity = activity;
        this.paymentType = paymentType;
        this.gameId = gameId;
        this.userId = userId;
        this.cacheManager = cacheManager;
        this.paymentClient = PaymentClients.forType(paymentType, activity);
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public GPCSDKConstant.PaymentType getPaymentType() {
        return paymentType;
    }

    public void setPurchaseStateListener(IGPCPurchaseStateListener purchaseStateListener) {
        this.purchaseStateListener = purchaseStateListener;
    }

    public boolean isAvailable() {
        // A missing client counts as unavailable. Otherwise the client's own check decides, called
        // with null and false.
        return paymentClient != null && paymentClient.isAvailable(null, false);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return paymentClient != null && paymentClient.onActivityResult(requestCode, resultCode, data);
    }

    public void destroy() {
        if (paymentClient != null) {
            paymentClient.destroy();
        }
    }

    /**
     * Buys an in-app item. A subscription item is not bought here: the listener is told to use
     * subscribeTo instead.
     */
    public void pay(String itemId, GPCPaymentPayload payload) {
        // loadedItem has already reported a missing item as failed, so returning is enough here.
        GPCGameItem item = loadedItem(itemId);
        if (item == null) {
            return;
        }
        // For example, an item of type "subs" stops here. The listener is asked to use
        // subscribeTo, and nothing is started or reported as failed.
        if (GPCGameItem.TYPE_SUBSCRIPTION.equals(item.getType())) {
            purchaseStateListener.onGPCSubscriptionShouldMakeRecurringPaymentsInstead(item);
            return;
        }
        purchase(item, payload);
    }

    /**
     * Unlike pay, this accepts an item of either type. An in-app item passed here is bought and
     * later consumed like any in-app item.
     */
    public void subscribeTo(String itemId, GPCPaymentPayload payload) {
        GPCGameItem item = loadedItem(itemId);
        if (item != null) {
            purchase(item, payload);
        }
    }

    /**
     * Has the gateway deliver an order paid outside the platform; there is no platform purchase.
     */
    public void fraudPay(final String itemId, String order, GPCPaymentPayload payload) {
        // The item id is not looked up in the cache, and no platform client is needed.
        Map<String, String> params = gatewayParams(itemId, payload);
        params.put("order", order);
        verify(params, null, new GatewayListener() {
            @Override
            public void onVerified(GPCPaymentGatewayResult result) {
                // Success is reported with null in place of a platform purchase.
                purchaseStateListener.onGPCPurchaseFinished(GPCException.noneException(), null, result);
            }
        });
    }

    private GPCGameItem loadedItem(String itemId) {
        GPCGameItem item = cacheManager.getItem(itemId);
        if (item == null) {
            LogUtils.e(TAG, "item not loaded:" + itemId);
            // Reported as an IAB_SETUP failure with no purchase attached.
            purchaseStateListener.onGPCPurchaseFailed(GPCException.exception(ERROR_ITEM_NOT_LOADED, "item not loaded: " + itemId),
                    GPCPurchaseFailureType.IAB_SETUP, null);
        }
        return item;
    }

    private void purchase(final GPCGameItem item, final GPCPaymentPayload payload) {
        if (paymentClient == null) {
            GPCException e = GPCException.exception(ERROR_NO_PAYMENT_CLIENT, "no payment client for " + paymentType.getName());
            // Reports the preparing step finished with the error before the failure, in the same
            // order used when init fails.
            purchaseStateListener.onGPCPurchasePreparingFinished(e);
            purchaseStateListener.onGPCPurchaseFailed(e, GPCPurchaseFailureType.IAB_SETUP, null);
            return;
        }
        // The init listener always reports the preparing step as finished. Only when init succeeds
        // does the owned-purchases query follow.
        paymentClient.init(new PaymentClientInitializeListener() {
            @Override
            public void onInitialized(GPCException e) {
                purchaseStateListener.onGPCPurchasePreparingFinished(e);
                if (e.isOccurred()) {
                    purchaseStateListener.onGPCPurchaseFailed(e, GPCPurchaseFailureType.IAB_SETUP, null);
                    return;
                }
                paymentClient.queryPurchases(new PaymentClientQueryPurchasesListener() {
                    @Override
                    public void onQueryPurchasesFinished(GPCException e, List<GPCPaymentClientPurchase> purchases) {
                        // The query's error argument is not read. A null list counts as no owned
                        // purchases, and the purchase goes on.
                        for (int i = 0; purchases != null && i < purchases.size(); i++) {
                            // Compares platform product ids, not SDK item ids. For example, an
                            // owned sku "gem_100" blocks every item whose productId is "gem_100".
                            // No purchase is started then.
                            if (item.getProductId().equals(purchases.get(i).getSku())) {
                                purchaseStateListener.OnGPCPurchaseFailedDueToThePendingPurchaseOfTheSameItem(
                                        GPCException.exception(ERROR_PENDING_PURCHASE, "pending purchase of " + item.getProductId()), item.getId());
                                return;
                            }
                        }
                        startPurchase(item, payload);
                    }
                });
            }
        });
    }

    private void startPurchase(final GPCGameItem item, final GPCPaymentPayload payload) {
        // The platform gets the product id, the item type, the SDK item id and the payload's JSON
        // text.
        paymentClient.purchaseFlow(item.getProductId(), item.getType(), item.getId(), payload.toString(),
                new PaymentClientPurchasedListener() {
                    @Override
                    public void onPurchased(GPCException e, List<GPCPaymentClientPurchase> purchases) {
                        if (e.isOccurred()) {
                            // Code "-3" maps to IAB_CANCELED, and any other code maps to
                            // IAB_PURCHASE.
                            purchaseStateListener.onGPCPurchaseFailed(e, CODE_USER_CANCELED.equals(e.getCode())
                                    ? GPCPurchaseFailureType.IAB_CANCELED : GPCPurchaseFailureType.IAB_PURCHASE, null);
                            return;
                        }
                        // Only the first purchase in the list goes on to the gateway.
                        deliver(item, payload, purchases.get(0));
                    }
                });
        // Called as soon as purchaseFlow returns. It can therefore come before or after
        // onPurchased, depending on whether the client calls back synchronously.
        purchaseStateListener.onGPCPurchaseStartingFinished(GPCException.noneException());
    }

    /**
     * The gateway verifies the platform's purchase; then the purchase is consumed, or acknowledged
     * for a subscription, and the purchase finishes with that step's result.
     */
    private void deliver(final GPCGameItem item, GPCPaymentPayload payload, final GPCPaymentClientPurchase purchase) {
        // Reported before the gateway is contacted, so the listener hears of the platform purchase
        // even if the gateway later refuses it.
        purchaseStateListener.onGPCPurchaseSuccessFromPlatfrom(purchase);
        Map<String, String> params = gatewayParams(item.getId(), payload);
        // On top of the common parameters, the gateway gets the raw purchase data and signature as
        // the platform returned them.
        params.put("purchase_data", purchase.getPurchaseData());
        params.put("signature", purchase.getSignature());
        verify(params, purchase, new GatewayListener() {
            @Override
            public void onVerified(final GPCPaymentGatewayResult result) {
                // Subscriptions are acknowledged and every other type is consumed. In both cases
                // onGPCPurchaseFinished receives that step's own exception, whether or not it
                // occurred, together with the gateway result.
                if (GPCGameItem.TYPE_SUBSCRIPTION.equals(item.getType())) {
                    paymentClient.acknowledgePurchase(purchase, null, new PaymentClientAcknowledgePurchaseListener() {
                        @Override
                        public void onAcknowledgeFinished(GPCException e) {
                            purchaseStateListener.onGPCPurchaseFinished(e, purchase, result);
                        }
                    });
                } else {
                    paymentClient.consume(purchase, null, new PaymentClientConsumePurchaseListener() {
                        @Override
                        public void onConsumeFinished(GPCException e, GPCPaymentClientPurchase consumed) {
                            purchaseStateListener.onGPCPurchaseFinished(e, purchase, result);
                        }
                    });
                }
            }
        });
    }

    private Map<String, String> gatewayParams(String itemId, GPCPaymentPayload payload) {
        Map<String, String> params = new HashMap<>();
        // Read at call time, so the values sent are whatever the setters last stored.
        params.put("game_id", gameId);
        params.put("user_id", userId);
        params.put("item_id", itemId);
        params.put("payment_type", paymentType.getName());
        // A null payload is sent as an empty string rather than as JSON text.
        params.put("payload", payload == null ? "" : payload.toString());
        return params;
    }

    private interface GatewayListener {
        void onVerified(GPCPaymentGatewayResult result);
    }

    /**
     * A refusal, or no answer, fails the purchase with GPC_GATEWAY.
     */
    private void verify(final Map<String, String> params, final GPCPaymentClientPurchase purchase, final GatewayListener listener) {
        // verify returns as soon as the task is queued on the shared pool, so callers never wait
        // for the network.
        ExcutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                PaymentServer.post("/payment/gateway", params, new PaymentServer.Callback() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        // The gateway's data object becomes the result, and any field it lacks is
                        // read as an empty string.
                        listener.onVerified(new GPCPaymentGatewayResult(data));
                    }

                    @Override
                    public void onError(GPCException e) {
                        LogUtils.e(TAG, "gateway refused:" + e.getCode() + " " + e.getMessage());
                        // The platform purchase is passed along still unconsumed, because consume
                        // and acknowledge run only after verification. fraudPay passes null here.
                        purchaseStateListener.onGPCPurchaseFailed(e, GPCPurchaseFailureType.GPC_GATEWAY, purchase);
                    }
                });
            }
        });
    }
}
