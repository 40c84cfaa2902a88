package com.garbelix.sdk.payment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.error.utils.GPCExceptionUtils;
import com.garbelix.sdk.payment.bean.GPCGameItem;
import com.garbelix.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.sdk.payment.bean.GPCPaymentGatewayResult;
import com.garbelix.sdk.payment.bean.GPCPaymentPayload;
import com.garbelix.sdk.payment.bean.GPCPaymentPurchaseLimitation;
import com.garbelix.sdk.payment.core.PaymentCore;
import com.garbelix.sdk.payment.core.cache.PaymentItemsCacheManager;
import com.garbelix.sdk.payment.flow.composing.GPCPaymentItemsLoadingManager;
import com.garbelix.sdk.payment.flow.listener.IGPCLoadItemsListener;
import com.garbelix.sdk.payment.flow.listener.IGPCPurchaseStateListener;
import com.garbelix.sdk.payment.utils.PaymentConfiguration;
import com.garbelix.sdk.utils.modules.DynamicModule;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.sdk.utils.modules.PaymentModule;
import com.garbelix.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Supporting in-app payment.
 */
public class GPCPayment implements IGPCPayment {

    private final static String TAG = "GPCPayment";

    /**
     * Types of purchase failure.
     */
    public enum GPCPurchaseFailureType {
        /**
         * Fail on setup in-app purchase.
         */
        IAB_SETUP,
        /**
         * Fail on in-app purchase.
         */
        IAB_PURCHASE,
        /**
         * Fail on GPC Gateway.
         */
        GPC_GATEWAY,
        /**
         * Canceled on in-app purchase.
         */
        IAB_CANCELED,
    }


    /**
     * Supporting manage payment.
     */
    public interface GPCPurchaseListener {

        /**
         * Called with the result of the purchase preparation.
         */
        void onGPCPurchasePreparingFinished(GPCException e);

        /**
         * Called with the result of starting the purchase.
         */
        void onGPCPurchaseStartingFinished(GPCException e);

        /**
         * Called when the purchase finishes.
         */
        void onGPCPurchaseFinished(GPCException e, GPCPaymentClientPurchase gpcPurchase, GPCPaymentGatewayResult gpcResult);

        /**
         * Called when the purchase fails.
         */
        void onGPCPurchaseFailed(GPCException e, GPCPurchaseFailureType failureType, GPCPaymentClientPurchase gpcPurchase);

        /**
         * Called when the purchase fails because a purchase of the same item is still pending.
         */
        void OnGPCPurchaseFailedDueToThePendingPurchaseOfTheSameItem(GPCException e, String gameItemID);

        void onGPCSubscriptionShouldMakeRecurringPaymentsInstead(GPCGameItem gameItem);
    }

    /**
     * Supporting load items information.
     */
    public interface GPCPaymentItemsListener extends IGPCLoadItemsListener{
    }

    /**
     * Runs the purchase flow.
     */
    public PaymentCore paymentCore;
    /**
     * Loading inApp items information.
     */
    public GPCPaymentItemsLoadingManager itemsLoadingManager;
    /**
     * The user id the items were last loaded for.
     */
    public String lastUserId = "";

    /**
     * The same activity is handed to paymentCore and to every items loading manager created later.
     */
    public Activity activity = null;

    public GPCSDKConstant.PaymentType paymentType = null;
    /**
     * This is read only when an items loading manager is created, so changing it affects the next
     * manager, not the current one.
     */
    public boolean thirdPlatformPriceEnabled = true;

    public PaymentItemsCacheManager paymentItemsCacheManager = null;



    /**
     * Constructor.
     *
     * @param activity The activity of context.
     * @param paymentType The inApp item provider.
     * @param gameGxID The game id.
     * @param userGxID The user id.
     */
    public GPCPayment(Activity activity, GPCSDKConstant.PaymentType paymentType, String gameGxID, String userGxID) {
        this.activity = activity;
        this.paymentType = paymentType;

        LogUtils.i(TAG, "paymentType:" + paymentType);
        LogUtils.i(TAG, "gameId:" + gameGxID);
        LogUtils.i(TAG, "userId:" + userGxID);

        // The cache manager for this payment type comes from the dynamic payment module when one
        // is registered. Otherwise a new one is used that belongs to this instance alone.
        DynamicModule dm = ModulesManager.module(DynamicModule.class);
        if (null != dm) {
            PaymentModule pm = dm.module(PaymentModule.class);
            if (null != pm) {
                paymentItemsCacheManager = pm.getPaymentItemsCacheManager(paymentType);
            }
        }

        if (null == paymentItemsCacheManager) {
            LogUtils.w(TAG, "paymentModule is null.");
            paymentItemsCacheManager = new PaymentItemsCacheManager(paymentType);
        }


        // paymentCore and every items loading manager share this one cache manager.
        paymentCore = new PaymentCore(activity, paymentType, gameGxID, userGxID, paymentItemsCacheManager);
        // This runs on every construction, after paymentCore exists.
        PaymentConfiguration.init();
    }

    /**
     * Creating GPCPayment.
     *
     * @param activity The activity of context.
     * @param gameGxID The game id.
     * @param userGxID The user id.
     */
    public GPCPayment(Activity activity, String gameGxID, String userGxID) {
        this(activity, GPCSDKConstant.PaymentType.GOOGLE_PLAY, gameGxID, userGxID);
    }

    /**
     * Creating GPCPayment. The game id and user id are taken from the current configuration and session.
     *
     * @param activity The activity of context.
     */
    public GPCPayment(Activity activity) {
        // The game id and user id are read once here. A later session change needs setUserID to
        // take effect.
        this(activity, GPCSDKConstant.PaymentType.GOOGLE_PLAY, GPCConfigurationManager.sharedInstance().configuration().getGameId(), GPCSessionManager.sharedInstance().currentSession().getUserId());
    }

    /**
     * Creating GPCPayment. The game id and user id are taken from the current configuration and session.
     *
     * @param activity The activity of context.
     * @param paymentType The inApp item provider.
     */
    public GPCPayment(Activity activity, GPCSDKConstant.PaymentType paymentType) {
        this(activity, paymentType, GPCConfigurationManager.sharedInstance().configuration().getGameId(), GPCSessionManager.sharedInstance().currentSession().getUserId());
    }


    /**
     * thirdPlatformPriceEnabled is captured at this point, not read on each load.
     */
    public GPCPaymentItemsLoadingManager createItemsLoadingManager(int pageSize, String gxid, String channelName, List<String> idList) {
        return new GPCPaymentItemsLoadingManager(pageSize, activity, paymentType, gxid, channelName, thirdPlatformPriceEnabled, idList, paymentItemsCacheManager);
    }

    /**
     * Purging GPCPayment.
     */
    @Override
    public void destroy() {
        LogUtils.i(TAG, "destroy");
        // The null checks let destroy run before loadItems has ever created a manager.
        if(paymentCore != null){
            paymentCore.destroy();
        }
        if(itemsLoadingManager != null){
            itemsLoadingManager.destroy();
        }
    }

    /**
     * Fraud pay.
     *
     * @param gpcItemId in-game item id.
     * @param order Fraud pay NO.
     * @param paymentPayload The detail of pay.
     */
    @Override
    public void fraudPay(String gpcItemId, String order, GPCPaymentPayload paymentPayload){
        LogUtils.i(TAG, "fraudPay :" +  gpcItemId + ", " + order);
        paymentCore.fraudPay(gpcItemId, order, paymentPayload);
    }

    /**
     * Displaying the activity of context.
     *
     * @return The activity of context.
     */
    @Override
    public Activity getActivity() {
        return activity;
    }

    /**
     * Displaying the game id.
     *
     * @return The game id.
     */
    @Override
    public String getGameId() {
        return paymentCore.getGameId();
    }

    /**
     * Displaying the inApp item provider.
     *
     * @return The inApp item provider.
     */
    @Override
    public GPCSDKConstant.PaymentType getPaymentType() {
        return paymentCore.getPaymentType();
    }

    public int getPurchaseLimit() {

        // There is no limit until loadItems has created a manager, so the result is "none" until
        // then.
        if (null == itemsLoadingManager) {
            return GPCPaymentPurchaseLimitation.GPCPaymentPurchaseLimitationNone.getValue();
        }

        return itemsLoadingManager.getPurchaseLimit();
    }

    /**
     * Displaying the user id.
     *
     * @return The user id.
     */
    @Override
    public String getUserID() {
        return paymentCore.getUserId();
    }

    /**
     * Initializing the callback function.
     *
     * @param purchaseListener Callback function.
     */
    @Override
    public void initialize(final GPCPurchaseListener purchaseListener) {
        LogUtils.i(TAG, "initialize");
        // This replaces any listener set earlier. Each callback logs its arguments and then
        // forwards them unchanged.
        paymentCore.setPurchaseStateListener(new IGPCPurchaseStateListener() {

            @Override
            public void onGPCPurchasePreparingFinished(GPCException e) {
                // e is dereferenced for logging, so the core must pass a non-null exception to
                // every callback that logs its code.
                LogUtils.i(TAG, "PurchasePreparingFinished:" + e.getCode());
                purchaseListener.onGPCPurchasePreparingFinished(e);
            }

            @Override
            public void onGPCPurchaseStartingFinished(GPCException e) {
                LogUtils.i(TAG, "PurchaseStartingFinished:" + e.getCode());
                purchaseListener.onGPCPurchaseStartingFinished(e);
            }

            @Override
            public void onGPCPurchaseFinished(GPCException e, GPCPaymentClientPurchase gpcClientPurchase, GPCPaymentGatewayResult gpcGatewayResult) {
                LogUtils.i(TAG, "PurchaseFinished:" + e.getCode());
                if (gpcClientPurchase != null) {
                    LogUtils.i(TAG, "PaymentClientPurchase:" + gpcClientPurchase.toString());
                } else {
                    LogUtils.i(TAG, "PaymentClientPurchase is null.");
                }
                if (gpcGatewayResult != null) {
                    LogUtils.i(TAG, "PaymentGatewayResult:" + gpcGatewayResult.getUserId());
                } else {
                    LogUtils.i(TAG, "PaymentGatewayResult is null.");
                }
                purchaseListener.onGPCPurchaseFinished(e, gpcClientPurchase, gpcGatewayResult);
            }

            @Override
            public void onGPCPurchaseFailed(GPCException e, GPCPurchaseFailureType failedFlow, GPCPaymentClientPurchase purchase) {
                LogUtils.i(TAG, "PurchaseFailed:" + e.getCode());
                if (failedFlow != null) {
                    LogUtils.i(TAG, "PurchaseFailureType:" + failedFlow.name());
                } else {
                    LogUtils.i(TAG, "PurchaseFailureType is null.");
                }
                if (purchase != null) {
                    LogUtils.i(TAG, "PaymentClientPurchase:" + purchase.toString());
                } else {
                    LogUtils.i(TAG, "PaymentClientPurchase is null.");
                }
                purchaseListener.onGPCPurchaseFailed(e, failedFlow, purchase);
            }

            @Override
            public void OnGPCPurchaseFailedDueToThePendingPurchaseOfTheSameItem(GPCException e, String itemID) {
                LogUtils.i(TAG, "PurchaseFailedDueToThePendingPurchaseOfTheSameItem");
                purchaseListener.OnGPCPurchaseFailedDueToThePendingPurchaseOfTheSameItem(e, itemID);
            }

            @Override
            public void onGPCPurchaseSuccessFromPlatfrom(GPCPaymentClientPurchase purchase) {
                LogUtils.i(TAG, "PurchaseSuccessFromPlatfrom");
                if (purchase != null) {
                    LogUtils.i(TAG, "PaymentClientPurchase:" + purchase.toString());
                } else {
                    LogUtils.i(TAG, "PaymentClientPurchase is null.");
                }
            }

            @Override
            public void onGPCSubscriptionShouldMakeRecurringPaymentsInstead(GPCGameItem gameItem) {
                LogUtils.i(TAG, "SubscriptionShouldMakeRecurringPaymentsInstead");
                // gameItem itself is dereferenced, so it must be non-null. An item with a null id
                // is logged as "gameItem is null".
                if (gameItem.getId() != null) {
                    LogUtils.i(TAG, "gameItem:" + gameItem.getId() + "," + gameItem.getTitle());
                } else {
                    LogUtils.i(TAG, "gameItem is null.");
                }
                purchaseListener.onGPCSubscriptionShouldMakeRecurringPaymentsInstead(gameItem);
            }

        });
    }

    /**
     * Calling back whether inApp is available or not.
     *
     * @return boolean parameter,whether the inApp purchase is available or not.
     */
    @Override
    public boolean isAvailable() {
        return  paymentCore.isAvailable();
    }

    /**
     * Loading items information
     *
     * @param itemsListener The callback function.
     * @return The state.
     */
    public boolean loadItems(GPCPaymentItemsListener itemsListener) {
        // This passes an empty id list, while loadItems(channelName, listener) passes null. Both
        // are handed to the manager unchanged.
        return loadItems(new ArrayList<String>(), itemsListener);
    }

    /**
     * In-app purchase callback function.
     *
     * @param requestCode Request code.
     * @param resultCode Result code.
     * @param data data.
     * @return bool In-app purchase callback.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.i(TAG, "onActivityResult :" +  requestCode + ", " + resultCode);
        return paymentCore.onActivityResult(requestCode, resultCode, data);
    }

    /**
     *In-game item purchase.
     *
     * @param gpcItemId In-game item id.
     * @param paymentPayload The detail of pay.
     */
    @Override
    public void pay(String gpcItemId, GPCPaymentPayload paymentPayload) {
        LogUtils.i(TAG, "pay :" +  gpcItemId + ", " + paymentPayload.toString());
        paymentCore.pay(gpcItemId, paymentPayload);
    }

    /**
     * Setting the game id.
     * If the GPCPayment is created, the game id is set automatically.
     *
     * @param gameGxID The game id.
     */
    @Override
    public void setGameId(String gameGxID) {
        paymentCore.setGameId(gameGxID);
    }

    public void setGameItemDefaultPriceTagText(String defaultPriceTagText) {
        LogUtils.i(TAG, "setGameItemDefaultPriceTagText:" + defaultPriceTagText);
        PaymentConfiguration.getInstance().setDefaultPriceTagText(defaultPriceTagText);
    }

    /**
     * Setting whether to get the third platform price for items loaded afterwards.
     *
     * @param enabled The parameter. Set true to get the third platform price; otherwise, set false.
     */
    public void setGetThirdPlatormPrice(boolean enabled) {
        thirdPlatformPriceEnabled = enabled;
    }

    /**
     * Setting the user id.
     * If the GPCPayment is created, the user id is set automatically.
     *
     * @param userGxID The user id.
     */
    @Override
    public void setUserID(String userGxID) {
        // loadItems reads the user id back from paymentCore, so switching users here makes the
        // next loadItems rebuild the manager.
        paymentCore.setUserId(userGxID);
    }

    /**
     * Subscribing the in-game item.
     *
     * @param gpcItemId In-game item id.
     * @param paymentPayload The detail of pay.
     */
    @Override
    public void subscribeTo(String gpcItemId, GPCPaymentPayload paymentPayload) {
        LogUtils.i(TAG, "subscribeTo :" +  gpcItemId + ", " + paymentPayload.toString());
        paymentCore.subscribeTo(gpcItemId, paymentPayload);
    }

    /**
     * Loading inApp items.
     *
     * @param idList Item id list.
     * @param itemsListener The callback function.
     * @return The state.
     */
    public boolean loadItems(List<String> idList, GPCPaymentItemsListener itemsListener) {
        LogUtils.i(TAG, "loadItems:" + paymentType.getName());
        // Only SAMSUNG loads from the "samsung" channel. Every other type, including GOOGLE_PLAY,
        // uses "android".
        if (paymentType == GPCSDKConstant.PaymentType.SAMSUNG) {
            return loadItems("samsung", idList, itemsListener);
        }
        else {
            return loadItems("android", idList, itemsListener);
        }
    }

    /**
     * Loading inApp items.
     *
     * @param channelName The channel name.
     * @param itemsListener The callback function.
     * @return The state.
     */
    public boolean loadItems(String channelName, GPCPaymentItemsListener itemsListener) {
        return loadItems(channelName, null, itemsListener);
    }

    /**
     * Loading inApp items.
     *
     * @param channelName The channel name.
     * @param idList Item id list.
     * @param itemsListener The callback function.
     * @return The state.
     */
    public boolean loadItems(String channelName, List<String> idList, GPCPaymentItemsListener itemsListener) {
        LogUtils.i(TAG, "loadItems channelName:" + channelName);
        String userID = getUserID();
        // Without a user id, the listener gets error "120105"/"10" with null items, false is
        // returned, and no manager is created.
        if (TextUtils.isEmpty(userID)) {
            itemsListener.onPaymentItemsLoadFinished(GPCExceptionUtils.instantiatedException("120105", "10"), null);
            LogUtils.e(TAG, "IGXID is null, login yet?");
            return false;
        }

        LogUtils.d(TAG, "prevIGXId:" + lastUserId);
        LogUtils.d(TAG, "IGXID:" + userID);

        // A manager is built only when the user changes, and lastUserId starts empty. For the same
        // user, a later call reuses the existing manager and ignores its own channelName and
        // idList. For example, loadItems("android", [a]) followed by loadItems("samsung", [b])
        // still loads "android" with [a].
        if (!lastUserId.equals(userID)) {
            lastUserId = userID;
            if (null != itemsLoadingManager) {
                // The previous user's manager is destroyed before it is replaced, so its results
                // never reach the new user.
                itemsLoadingManager.destroy();
            }

            // The page size comes from the configuration current at rebuild time.
            int pageSize = GPCConfigurationManager.sharedInstance().configuration().getIapItemsPageSize();
            LogUtils.d(TAG, "IapItemsPageSize:" + pageSize);
            itemsLoadingManager = createItemsLoadingManager(pageSize, userID, channelName, idList);
        }

        // The user id is never empty here, so a manager always exists. The return value is that
        // manager's own result.
        return itemsLoadingManager.loadItems(itemsListener);
    }


}
