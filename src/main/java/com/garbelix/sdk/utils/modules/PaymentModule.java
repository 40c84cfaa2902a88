/*
 * Creates one PaymentItemsCacheManager per payment type the first time that type is asked for, and
 * returns the same instance afterwards. Every lifecycle callback is empty, so the caches are kept
 * across destroy and across changes of session, game and user id.
 */
package com.garbelix.sdk.utils.modules;

import android.content.Context;

import com.garbelix.sdk.GPCConfiguration;
import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.payment.core.cache.PaymentItemsCacheManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one items cache per payment type, shared by every GPCPayment of that type.
 */
public class PaymentModule implements Module {

    private final Map<GPCSDKConstant.PaymentType, PaymentItemsCacheManager> cacheManagers = new HashMap<>();

    /**
     * Synchronized, so two threads asking for a new type at once both get the same instance.
     */
    public synchronized PaymentItemsCacheManager getPaymentItemsCacheManager(GPCSDKConstant.PaymentType paymentType) {
        PaymentItemsCacheManager cacheManager = cacheManagers.get(paymentType);
        if (cacheManager == null) {
            cacheManager = new PaymentItemsCacheManager(paymentType);
            cacheManagers.put(paymentType, cacheManager);
        }
        return cacheManager;
    }

    @Override
    public void onPreInit(Context context, GPCConfiguration configuration) {

    }

    @Override
    public void onAsyncInit() {

    }

    @Override
    public void onInitFinish() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onSessionIdChange(String oldSessionId, String newSessionId) {

    }

    @Override
    public void onGameIdChange(String oldGameId, String newGameId) {

    }

    @Override
    public void onUserIdChange(String oldUserId, String newUserId) {

    }
}
