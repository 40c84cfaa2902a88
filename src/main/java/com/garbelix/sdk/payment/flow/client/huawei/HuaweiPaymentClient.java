/*
 * Adapts Huawei HMS in-app purchases to the IGPCPaymentClient interface, turning HMS tasks, result
 * codes and resolution screens into GPCException-based listener callbacks. getInstance hands out
 * one shared client per Activity, and init must run first: it assigns iapClient, checks the HMS
 * environment and moves initState, which the two query methods require to be 3. A purchase
 * launches the HMS payment screen under REQ_CODE_BUY and records a PurchaseEntry, and
 * onActivityResult finds that entry by SKU and tells its listener the outcome. Queries run the
 * in-app request and then the subscription request and merge their results, while
 * resolveExceptionCode turns HMS failures into numeric codes and can also open sign-in or
 * agreement screens.
 */
package com.garbelix.sdk.payment.flow.client.huawei;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.sdk.payment.bean.GPCPaymentClientSkuDetails;
import com.garbelix.sdk.payment.flow.client.IGPCPaymentClient;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientAcknowledgePurchaseListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientConsumePurchaseListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientInitializeListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientPurchasedListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientQueryPurchasesListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientQuerySkuDetailsResponseListener;
import com.garbelix.util.LogUtils;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.iap.util.IapClientHelper;
import com.huawei.hms.support.api.client.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Per-object state is iapClient, pending purchases and init progress. instance, available, the
 * last HMS error and the two behaviour switches are static, so they are shared by every instance
 * and survive replacement by getInstance.
 */
public class HuaweiPaymentClient implements IGPCPaymentClient {
    private static final String TAG = "HuaweiPaymentClient";

    /**
     * Shared client returned by getInstance. It is replaced whenever a different Activity is
     * passed, and destroy clears it only when releaseOnDestroy is set.
     */
    public static HuaweiPaymentClient instance;

    /**
     * Passed to Iap.getIapClient and used to launch every HMS screen; getInstance compares it by
     * reference to decide whether to build a new client.
     */
    public Activity activity;

    // request code for pay
    public static final int REQ_CODE_BUY = 19005;
    /**
     * Sign-in screen code used by purchaseFlow and resolveExceptionCode; onActivityResult only
     * logs the returned code and does not retry the purchase. All five request codes must stay
     * distinct from each other and from the host's own codes, because onActivityResult dispatches
     * on them and returns false for anything else.
     */
    public static final int REQ_CODE_LOGIN = 19006;
    /**
     * Sign-in screen opened during init; its result finishes the pending init through
     * initListener.
     */
    public static final int REQ_CODE_INIT_LOGIN = 19007;
    /**
     * Agreement screen counterpart of REQ_CODE_LOGIN, handled the same way: the result is only
     * logged.
     */
    public static final int REQ_CODE_AGREEMENT = 19008;
    /**
     * Agreement screen opened during init; like REQ_CODE_INIT_LOGIN, its result finishes init.
     */
    public static final int REQ_CODE_INIT_AGREEMENT = 19009;

    /**
     * Price type used wherever the product type is "inapp", and also the fallback for unknown
     * product types in purchaseFlow.
     */
    private static final int TYPE_IN_APP = IapClient.PriceType.IN_APP_CONSUMABLE;
    /**
     * Local failure codes, sent to listeners as decimal strings just like HMS codes: ERROR_UNKNOWN
     * for missing results or unexpected exceptions, ERROR_INIT_FAILED when init throws
     * synchronously, and ERROR_NOT_READY when a query runs before init has succeeded.
     */
    public static final int ERROR_UNKNOWN = 999999;
    public static final int ERROR_INIT_FAILED = 999998;
    public static final int ERROR_NOT_READY = 999997;

    /**
     * Null until init runs. purchaseFlow, consume and the query helpers call it directly, so init
     * must come first.
     */
    public IapClient iapClient;

    /**
     * Most recently launched purchase. onActivityResult falls back to it when the result has no
     * data or its SKU is not in purchaseListeners, and it is not reset after use.
     */
    public PurchaseEntry currentEntry;

    /**
     * Returned unchanged by isAvailable; nothing in this class changes it.
     */
    public static boolean available = true;

    /**
     * Set only by init's failure listener: lastApiException only for IapApiException, and
     * lastStatus for both HMS exception kinds. Because they are static, they keep the last init
     * error across instances.
     */
    public static IapApiException lastApiException;
    public static Status lastStatus;

    /**
     * Set only when init hands off to a sign-in or agreement screen, so that onActivityResult can
     * deliver the init result; it is not cleared afterwards.
     */
    public PaymentClientInitializeListener initListener;

    /**
     * queryPurchases and querySkuDetails refuse to run unless this is 3. It stays 2 while a
     * sign-in or agreement screen started by init is open.
     */
    public int initState = 1; // -1:false, 1:default, 2:initializing, 3:success.

    /****************************** Static methods ***********************************/
    public static HuaweiPaymentClient getInstance(Activity activity) {
        // A new client, with no iapClient and with initState back at 1, is built whenever the
        // Activity differs, so init must be called again after an Activity change. Pending
        // purchases registered on the old instance stay with that instance.
        if (instance == null || instance.activity != activity) {
            instance = new HuaweiPaymentClient(activity);
        }
        return instance;
    }

    /**
     * When true, init opens sign-in or agreement screens for the matching HMS codes and maps other
     * failures through handleException. When false, init fails at once with the raw status code.
     */
    public static boolean useLoginErrorMapping = true;

    /***************** implementation of IGPCPaymentClient *****************************/

    public static boolean releaseOnDestroy = false;

    @Override
    public void destroy() {
        // Off by default, so destroy leaves the singleton in place. The next getInstance call with
        // the same Activity then reuses it, including its iapClient and pending purchases.
        if (releaseOnDestroy) {
            LogUtils.i(TAG, "destroy");
            instance = null;
        }
    }

    @Override
    public void init(final PaymentClientInitializeListener initializeListener) {
        LogUtils.d(TAG, "init");
        // Marks init as running. Callers that check initState see a client that is not ready until
        // the success listener or a failure path sets 3 or -1.
        initState = 2;

        try {
            // This call and isEnvReady can both throw synchronously; the catch below reports that
            // as ERROR_INIT_FAILED instead of waiting for a task result.
            iapClient = Iap.getIapClient(activity);

            iapClient.isEnvReady().addOnSuccessListener(new OnSuccessListener<IsEnvReadyResult>() {
                @Override
                public void onSuccess(IsEnvReadyResult result) {
                    LogUtils.i(TAG, "isEnvReady, success");
                    LogUtils.i(TAG, "init success");
                    LogUtils.i(TAG, "getCountry:" + result.getCountry());
                    LogUtils.i(TAG, "getCarrierId:" + result.getCarrierId());
                    LogUtils.i(TAG, "getReturnCode:" + result.getReturnCode());
                    // Only this success path and the two init-screen results in onActivityResult
                    // set the ready state 3.
                    initState = 3;
                    initializeListener.onInitialized(GPCException.noneException());
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception initException) {
                    LogUtils.e(TAG, "isEnvReady, failed", initException);
                    if (initException instanceof IapApiException) {
                        IapApiException apiException = (IapApiException) initException;
                        // Stored statically for later inspection; the same status is the one whose
                        // resolution may be launched below.
                        lastApiException = apiException;
                        lastStatus = apiException.getStatus();
                        if (useLoginErrorMapping) {
                            // Without a resolution screen, init fails at once below.
                            if (OrderStatusCode.ORDER_HWID_NOT_LOGIN == apiException.getStatusCode()
                                    && apiException.getStatus().hasResolution()) {
                                LogUtils.i(TAG, "user not login");
                                // The listener is not called here. It is saved on the next line
                                // and answered from onActivityResult when the sign-in screen
                                // returns under REQ_CODE_INIT_LOGIN.
                                resolveStatus(apiException.getStatus(), REQ_CODE_INIT_LOGIN);
                                initListener = initializeListener;
                            } else if (OrderStatusCode.ORDER_NOT_ACCEPT_AGREEMENT == apiException.getStatusCode()
                                    && apiException.getStatus().hasResolution()) {
                                LogUtils.i(TAG, "user not accept agreement");
                                resolveStatus(apiException.getStatus(), REQ_CODE_INIT_AGREEMENT);
                                initListener = initializeListener;
                            } else {
                                initState = -1;
                                // handleException logs the error and returns the status code. The
                                // sign-in and agreement codes reach this branch only when their
                                // status has no resolution, so no screen opens here.
                                int errorCode = handleException(initException);
                                initializeListener.onInitialized(GPCException.exception("" + errorCode));
                            }
                        } else {
                            initState = -1;
                            // With the mapping off, handleException is skipped and no screen is
                            // opened, so the raw HMS status code is passed on.
                            int errorCode = apiException.getStatusCode();
                            initializeListener.onInitialized(GPCException.exception("" + errorCode));
                        }
                    } else if (initException instanceof ApiException) {
                        ApiException apiException = (ApiException) initException;
                        int errorCode = apiException.getStatusCode();
                        String suggestion = apiException.getStatusMessage();
                        // lastStatus is rebuilt from the code alone, and lastApiException keeps
                        // its earlier value; the status message becomes the suggestion.
                        lastStatus = new Status(errorCode);
                        initState = -1;
                        initializeListener.onInitialized(GPCException.exception("" + errorCode).suggestion(suggestion));
                    } else {
                        initState = -1;
                        // Any other exception gets ERROR_UNKNOWN, with its localized message as
                        // the suggestion.
                        initializeListener.onInitialized(GPCException.exception("" + ERROR_UNKNOWN)
                                .suggestion(initException.getLocalizedMessage()));
                    }
                }
            });
        } catch (Exception e) {
            LogUtils.e(TAG, "init failed", e);
            initState = -1;
            initializeListener.onInitialized(GPCException.exception("" + ERROR_INIT_FAILED));
        }
    }

    @Override
    public boolean isAvailable(String purchaseRef, boolean force) {
        // Both arguments are ignored; the answer depends only on the static available flag.
        if (available) {
            LogUtils.i(TAG, "hasResolution");
            return true;
        }
        return false;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns true for each of the five request codes this class launches, even when nothing
        // is delivered, and false for any other code so the host can handle it.
        LogUtils.i(TAG, "requestCode:" + requestCode);

        if (requestCode == REQ_CODE_BUY) {
            // With no result data the SKU cannot be read, so the most recently launched purchase
            // is failed, if one was launched.
            if (data == null) {
                LogUtils.e(TAG, "onActivityResult REQ_CODE_BUY data is null！");
                if (currentEntry != null) currentEntry.listener.onPurchased(GPCException.exception("" + ERROR_UNKNOWN), null);
                return true;
            }

            // A fresh IapClient is fetched from the Activity rather than reading the iapClient
            // field, so parsing does not depend on init having run.
            PurchaseResultInfo purchaseResultInfo = Iap.getIapClient(activity)
                    .parsePurchaseResultInfoFromIntent(data);
            LogUtils.i(TAG, "onActivityResult purchaseResultInfo.getReturnCode():" + purchaseResultInfo.getReturnCode());
            // This purchase is built without a product type. It is used only to read the SKU from
            // the purchase data for the listener lookup below.
            GPCPaymentClientPurchase purchase = new GPCPaymentClientPurchase(null,
                    purchaseResultInfo.getInAppPurchaseData(), purchaseResultInfo.getInAppDataSignature());
            LogUtils.i(TAG, "onActivityResult REQ_CODE_BUY:" + purchase.getSku());

            PurchaseEntry entry;
            // Entries are keyed by product id, so the SKU in the purchase data must match the
            // productId given to purchaseFlow. A matched entry is removed, so each registration is
            // answered once.
            if (!purchaseListeners.containsKey(purchase.getSku())) {
                LogUtils.w(TAG, "onActivityResult REQ_CODE_BUY not contain listener. sku:" + purchase.getSku());
                // With no match, the most recently launched entry is answered instead, and its map
                // entry, if any, stays in purchaseListeners.
                entry = currentEntry;
            } else {
                entry = purchaseListeners.remove(purchase.getSku());
            }
            if (entry == null) {
                LogUtils.w(TAG, "onActivityResult REQ_CODE_BUY no purchase was launched.");
                return true;
            }

            final PaymentClientPurchasedListener listener = entry.listener;
            List<GPCPaymentClientPurchase> purchases;
            // The delivered purchase uses the product type recorded at launch, so a subscription
            // comes back labelled "subs".
            GPCPaymentClientPurchase computedPurchase = new GPCPaymentClientPurchase(entry.productType,
                    purchaseResultInfo.getInAppPurchaseData(), purchaseResultInfo.getInAppDataSignature());

            // Only ORDER_STATE_SUCCESS delivers purchases, as a one-item list. Every other code
            // passes null and an error carrying the HMS return code, except cancel, which uses the
            // fixed code -3.
            switch (purchaseResultInfo.getReturnCode()) {
                case OrderStatusCode.ORDER_STATE_SUCCESS:
                    purchases = new ArrayList<>();
                    purchases.add(computedPurchase);
                    listener.onPurchased(GPCException.noneException(), purchases);
                    break;

                case OrderStatusCode.ORDER_STATE_CANCEL:
                    listener.onPurchased(GPCException.exception("-3", "USER_CANCELED"), null);
                    break;

                // An already-owned product fails with the HMS return code.
                case OrderStatusCode.ORDER_PRODUCT_OWNED:
                    listener.onPurchased(GPCException.exception("" + purchaseResultInfo.getReturnCode()), null);
                    break;

                // So do these two codes.
                case OrderStatusCode.ORDER_STATE_FAILED:
                case OrderStatusCode.ORDER_STATE_DEFAULT_CODE:
                    listener.onPurchased(GPCException.exception("" + purchaseResultInfo.getReturnCode()), null);
                    break;

                default:
                    listener.onPurchased(GPCException.exception("" + purchaseResultInfo.getReturnCode()), null);
                    break;
            }
            return true;
        } else if (requestCode == REQ_CODE_LOGIN || requestCode == REQ_CODE_AGREEMENT) {
            // parseRespCodeFromIntent decides the result only when data is null. Otherwise the
            // returnCode extra replaces it, and is -1 when the extra is absent.
            int loginResult = IapClientHelper.parseRespCodeFromIntent(data);
            if (data != null) {
                loginResult = data.getIntExtra("returnCode", -1);
            }
            LogUtils.i(TAG, "returnCode:" + loginResult);

            // Zero means success. Either way only a log line is written, and the purchase that
            // triggered the screen is not retried.
            if (loginResult == 0) {
                LogUtils.i(TAG, "login success.");
            } else {
                // error
                LogUtils.i(TAG, "login failed." + loginResult);
            }
            return true;
        } else if (requestCode == REQ_CODE_INIT_LOGIN) {
            int loginResult = IapClientHelper.parseRespCodeFromIntent(data);
            if (data != null) {
                loginResult = data.getIntExtra("returnCode", -1);
            }
            LogUtils.i(TAG, "returnCode:" + loginResult);

            // Set only when init started this screen; a null value means there is no pending init
            // to finish.
            PaymentClientInitializeListener listener = initListener;
            if (listener == null) {
                LogUtils.w(TAG, "initListener is null.");
                return true;
            }
            if (loginResult == 0) {
                initState = 3;
                listener.onInitialized(GPCException.noneException());
            } else {
                initState = -1;
                // Failure is reported under the fixed outer code 120311, with the screen's return
                // code nested as the cause. initState becomes -1, so queries stay blocked.
                listener.onInitialized(GPCException.exception("120311",
                        "", "10", GPCException.exception("" + loginResult)));
            }
            return true;
        } else if (requestCode == REQ_CODE_INIT_AGREEMENT) {
            // Same flow as REQ_CODE_INIT_LOGIN; only the outer failure code differs.
            int loginResult = IapClientHelper.parseRespCodeFromIntent(data);
            if (data != null) {
                loginResult = data.getIntExtra("returnCode", -1);
            }
            LogUtils.i(TAG, "returnCode:" + loginResult);

            PaymentClientInitializeListener listener = initListener;
            if (listener == null) {
                LogUtils.w(TAG, "initListener is null.");
                return true;
            }
            if (loginResult == 0) {
                initState = 3;
                listener.onInitialized(GPCException.noneException());
            } else {
                initState = -1;
                // Here the outer code is the HMS ORDER_NOT_ACCEPT_AGREEMENT value, with the
                // screen's return code nested as the cause.
                listener.onInitialized(GPCException.exception("" + OrderStatusCode.ORDER_NOT_ACCEPT_AGREEMENT,
                        "", "10", GPCException.exception("" + loginResult)));
            }
            return true;
        }
        return false;
    }

    /**
     * Launched purchases waiting for a REQ_CODE_BUY result, keyed by product id. A second launch
     * for the same product replaces the earlier entry.
     */
    public Map <String, PurchaseEntry> purchaseListeners = new HashMap<>();

    /**
     * Records one launched purchase: its listener and the arguments passed to purchaseFlow. Only
     * listener and productType are read back when the result arrives.
     */
    public static class PurchaseEntry {
        public String purchaseRef;
        public String productId;
        public String developerPayload;
        public PaymentClientPurchasedListener listener;
        public String productType;
    }

    @Override
    public void purchaseFlow(final String productId, final String productType, final String purchaseRef, final String developerPayload,
                             final PaymentClientPurchasedListener listener) {
        LogUtils.i(TAG, "purchaseFlow:" + productId);
        // An unknown product type is logged and falls back to the consumable price type, while the
        // original string is still stored in the entry.
        int type = TYPE_IN_APP;
        if ("inapp".equals(productType)) {
            type = TYPE_IN_APP;
        } else if ("subs".equals(productType)) {
            type = IapClient.PriceType.IN_APP_SUBSCRIPTION;
        } else {
            LogUtils.e(TAG, "Error purchaseFlowType:" + productType);
        }

        // No initState check is made here, so iapClient must already have been assigned by init.
        iapClient.createPurchaseIntent(buildPurchaseIntentRequest(type, productId, developerPayload))
                .addOnSuccessListener(new OnSuccessListener<PurchaseIntentResult>() {
                    @Override
                    public void onSuccess(PurchaseIntentResult result) {
                        LogUtils.i(TAG, "createPurchaseIntent, success");
                        // A null result or a null status ends the flow with ERROR_UNKNOWN before
                        // any screen opens.
                        if (result == null) {
                            LogUtils.e(TAG, "result is null");
                            listener.onPurchased(GPCException.exception("" + ERROR_UNKNOWN), null);
                            return;
                        }
                        Status status = result.getStatus();
                        if (status == null) {
                            LogUtils.e(TAG, "status is null");
                            listener.onPurchased(GPCException.exception("" + ERROR_UNKNOWN), null);
                            return;
                        }
                        // A non-zero return code is reported unchanged, so the status checks below
                        // run only when the return code is 0.
                        if (result.getReturnCode() != 0) {
                            LogUtils.e(TAG, "purchaseFlow error:" + result.getReturnCode()
                                    + ",msg:" + result.getErrMsg());
                            listener.onPurchased(GPCException.exception("" + result.getReturnCode()), null);
                            return;
                        }

                        // After starting a login or agreement resolution, execution continues
                        // below. Because the status code here is non-zero, the else branch also
                        // runs, without starting the resolution again, and the caller receives
                        // ERROR_UNKNOWN.
                        if (OrderStatusCode.ORDER_HWID_NOT_LOGIN == status.getStatusCode()) {
                            LogUtils.i(TAG, "user not login");
                            resolveStatus(status, REQ_CODE_LOGIN);
                        } else if (OrderStatusCode.ORDER_NOT_ACCEPT_AGREEMENT == status.getStatusCode()) {
                            LogUtils.i(TAG, "user not accept agreement");
                            resolveStatus(status, REQ_CODE_AGREEMENT);
                        }

                        LogUtils.i(TAG, "purchaseFlow status.getStatusCode():" + status.getStatusCode());
                        if (status.getStatusCode() == 0) {
                            try {
                                // The entry is registered only after the payment UI launches
                                // without throwing. If the launch throws, nothing is registered
                                // and the listener gets ERROR_UNKNOWN.
                                status.startResolutionForResult(activity, REQ_CODE_BUY);
                                PurchaseEntry entry = new PurchaseEntry();
                                entry.purchaseRef = purchaseRef;
                                entry.productId = productId;
                                entry.listener = listener;
                                entry.developerPayload = developerPayload;
                                entry.productType = productType;
                                purchaseListeners.put(productId, entry);
                                currentEntry = entry;
                            } catch (Exception e) {
                                LogUtils.e(TAG, "", e);
                                listener.onPurchased(GPCException.exception("" + ERROR_UNKNOWN), null);
                            }
                        } else {
                            // Other non-zero status codes also try their resolution under
                            // REQ_CODE_BUY, but no entry is registered for this call. A result
                            // from that screen is therefore matched by SKU or answered through the
                            // previous currentEntry.
                            if (OrderStatusCode.ORDER_HWID_NOT_LOGIN != status.getStatusCode()
                                    && OrderStatusCode.ORDER_NOT_ACCEPT_AGREEMENT != status.getStatusCode()) {
                                resolveStatus(status, REQ_CODE_BUY);
                            }
                            // The listener is failed right away, even if a screen was just opened.
                            listener.onPurchased(GPCException.exception("" + ERROR_UNKNOWN), null);
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                LogUtils.e(TAG, "createPurchaseIntent, fail");
                // handleException may itself open a sign-in or agreement screen under
                // REQ_CODE_LOGIN or REQ_CODE_AGREEMENT; the listener still receives the status
                // code at once.
                int errorCode = handleException(e);
                listener.onPurchased(GPCException.exception("" + errorCode), null);
            }
        });
    }

    /**
     * Query the owned in-app and subscription purchases.
     */
    @Override
    public void queryPurchases(final PaymentClientQueryPurchasesListener listener) {
        LogUtils.d(TAG, "queryPurchases");

        // "Not ready" covers initState 1, 2 and -1 alike.
        if (3 != initState) {
            LogUtils.w(TAG, "not ready.initState:" + initState);
            listener.onQueryPurchasesFinished(
                    GPCException.exception("" + ERROR_NOT_READY),
                    null
            );
            return;
        }
        // Shared by both nested callbacks. The subscription query starts only after the in-app
        // query has answered, so the two never add to the list at the same time.
        final List <GPCPaymentClientPurchase> purchases = new ArrayList<>();
        queryOwnedPurchases(TYPE_IN_APP, new PaymentClientQueryPurchasesListener() {
            @Override
            public void onQueryPurchasesFinished(final GPCException inAppException, final List <GPCPaymentClientPurchase> inAppPurchases) {
                if (inAppPurchases != null) {
                    purchases.addAll(inAppPurchases);
                }
                queryOwnedPurchases(IapClient.PriceType.IN_APP_SUBSCRIPTION, new PaymentClientQueryPurchasesListener() {
                    @Override
                    public void onQueryPurchasesFinished(GPCException exception, List <GPCPaymentClientPurchase> subscribePurchases) {
                        if (subscribePurchases != null) {
                            purchases.addAll(subscribePurchases);
                        }
                        // Any purchase wins, and an error from either query is dropped if the
                        // other returned purchases. Example: if the in-app query fails and the
                        // subscription query returns two purchases, the caller gets noneException
                        // and both purchases.
                        if (purchases.size() > 0) {
                            listener.onQueryPurchasesFinished(GPCException.noneException(), purchases);
                        } else {
                            // With no purchases, the in-app error is reported first. Otherwise the
                            // subscription exception is passed, which can be noneException with a
                            // null list when nothing was found.
                            if (inAppException.isOccurred()) {
                                listener.onQueryPurchasesFinished(inAppException, null);
                            } else {
                                listener.onQueryPurchasesFinished(exception, null);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Get details of SKUs.
     */
    @Override
    public void querySkuDetails(List <String> inAppSkuList, final List <String> subsSkuList, final PaymentClientQuerySkuDetailsResponseListener listener) {
        LogUtils.d(TAG, "querySkuDetails");

        if (3 != initState) {
            LogUtils.w(TAG, "not ready.initState:" + initState);
            listener.onSkuDetailsResponse(
                    GPCException.exception("" + ERROR_NOT_READY),
                    null
            );
            return;
        }
        // Same two-step pattern as queryPurchases: in-app products first, then subscriptions,
        // merged into this list.
        final List <GPCPaymentClientSkuDetails> skuDetails = new ArrayList<>();
        queryProductInfo(TYPE_IN_APP, inAppSkuList, new PaymentClientQuerySkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(final GPCException inAppException, List <GPCPaymentClientSkuDetails> inAppResults) {
                if (inAppResults != null) {
                    skuDetails.addAll(inAppResults);
                }
                queryProductInfo(IapClient.PriceType.IN_APP_SUBSCRIPTION, subsSkuList, new PaymentClientQuerySkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(GPCException exception, List <GPCPaymentClientSkuDetails> subsResults) {
                        if (subsResults != null) {
                            skuDetails.addAll(subsResults);
                        }
                        // Any returned details mean success. Otherwise the in-app error is
                        // reported before the subscription one, and both sub-queries can end in
                        // noneException with null when nothing was found.
                        if (skuDetails.size() > 0) {
                            listener.onSkuDetailsResponse(GPCException.noneException(), skuDetails);
                        } else {
                            if (inAppException.isOccurred()) {
                                listener.onSkuDetailsResponse(inAppException, null);
                            } else {
                                listener.onSkuDetailsResponse(exception, null);
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    public void acknowledgePurchase(GPCPaymentClientPurchase purchase, String developerChallenge,
                                    PaymentClientAcknowledgePurchaseListener listener) {
        // Always reports success at once without an HMS call; all arguments are ignored.
        listener.onAcknowledgeFinished(GPCException.noneException());
    }

    @Override
    public void consume(final GPCPaymentClientPurchase purchase, String developerChallenge, final
    PaymentClientConsumePurchaseListener listener) {
        LogUtils.i(TAG, "consume");
        // The purchase token identifies the purchase to consume, and the developer challenge is
        // passed through unchanged.
        String purchaseToken = purchase.getToken();
        iapClient.consumeOwnedPurchase(buildConsumeRequest(purchaseToken, developerChallenge))
                .addOnSuccessListener(new OnSuccessListener<ConsumeOwnedPurchaseResult>() {
                    @Override
                    public void onSuccess(ConsumeOwnedPurchaseResult result) {
                        LogUtils.i(TAG, "consumeOwnedPurchase success");
                        if (result == null) {
                            LogUtils.w(TAG, "consume onSuccess, but result is null!");
                        }
                        // A non-zero return code fails the consume with that code. The original
                        // purchase object is handed back in every outcome.
                        if (result.getReturnCode() != 0) {
                            LogUtils.w(TAG, "consume error:" + result.getReturnCode()
                                    + ",msg:" + result.getErrMsg());
                            listener.onConsumeFinished(
                                    GPCException.exception("" + result.getReturnCode()),
                                    purchase
                            );
                            return;
                        }

                        listener.onConsumeFinished(
                                GPCException.noneException(),
                                purchase
                        );
                    }
                })
                // If the request fails, obtain error codes for processing.
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // handleException can open a sign-in or agreement screen for those codes
                        // before the listener receives the status code.
                        int errorCode = handleException(e);
                        listener.onConsumeFinished(
                                GPCException.exception("" + errorCode),
                                purchase);
                    }
                });
    }

    /**
     * Sets only the Activity; iapClient stays null and initState stays 1 until init runs.
     * getInstance is the usual way to obtain the shared object.
     */
    public HuaweiPaymentClient(Activity activity) {
        this.activity = activity;
    }

    /**
     * Price type, product id and developer payload are the only fields set on the intent request.
     */
    private static PurchaseIntentReq buildPurchaseIntentRequest(int type, String productId, String developerPayload) {
        PurchaseIntentReq req = new PurchaseIntentReq();
        req.setPriceType(type);
        req.setProductId(productId);
        req.setDeveloperPayload(developerPayload);
        return req;
    }

    public void queryOwnedPurchases(final int type, final PaymentClientQueryPurchasesListener listener) {
        // Collects every page of one price type. The same callback object is reused for each page,
        // so this list grows across pages.
        final List <GPCPaymentClientPurchase> purchases = new ArrayList<>();
        obtainOwnedPurchases(type, null, new IapApiCallback<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                // A null result is reported as noneException with a null list, which
                // queryPurchases treats like an empty answer.
                if (result == null) {
                    LogUtils.w(TAG, "queryPurchases onSuccess, but result is null!");
                    listener.onQueryPurchasesFinished(
                            GPCException.noneException(),
                            null);
                    return;
                }
                // A non-zero return code on any page fails the whole query, and purchases already
                // collected are not delivered.
                if (result.getReturnCode() != 0) {
                    LogUtils.e(TAG, "queryPurchases error:" + result.getReturnCode()
                            + ",msg:" + result.getErrMsg());
                    listener.onQueryPurchasesFinished(
                            GPCException.exception("" + result.getReturnCode()),
                            null);
                    return;
                }

                // Purchase data and signatures must both be present. They are read at the same
                // index below, together with itemList, so the three lists are taken to run in
                // parallel.
                if (result.getInAppPurchaseDataList() == null || result.getInAppSignature() == null) {
                    LogUtils.w(TAG, "queryPurchases onSuccess, but getInAppPurchaseDataList is null!");
                    listener.onQueryPurchasesFinished(
                            GPCException.noneException(),
                            null
                    );
                    return;
                }

                // Obtain the payment result data from the result object.
                List <String> inAppPurchaseDataList = result.getInAppPurchaseDataList();
                List <String> inAppSignatureList = result.getInAppSignature();
                List <String> itemList = result.getItemList();
                for (int i = 0; i < inAppPurchaseDataList.size(); i++) {
                    String inAppPurchaseData = inAppPurchaseDataList.get(i);
                    String inAppPurchaseDataSignature = inAppSignatureList.get(i);
                    LogUtils.i(TAG, "Purchases itemId:" + itemList.get(i));
                    // The product type comes from the requested price type, not from the purchase
                    // data. Only the two types used by queryPurchases have a mapping; any other
                    // type is logged and stays "inapp".
                    String productType = "inapp";
                    if (IapClient.PriceType.IN_APP_SUBSCRIPTION == type) {
                        productType = "subs";
                    } else if (TYPE_IN_APP == type) {
                        productType = "inapp";
                    } else {
                        LogUtils.e(TAG, "Error Type:" + type);
                    }
                    GPCPaymentClientPurchase purchase = new GPCPaymentClientPurchase(
                            productType,
                            inAppPurchaseData,
                            inAppPurchaseDataSignature
                    );
                    purchases.add(purchase);
                }

                if (!TextUtils.isEmpty(result.getContinuationToken())) {
                    // Used for query by page, If ContinuationToken is not null,
                    // continue to call this API to query the next page of data.
                    LogUtils.d(TAG, "queryPurchases ContinuationToken is not null!");
                    // Passing this reuses the callback, so the next page appends to the same list
                    // and the listener is called only once, after the last page.
                    obtainOwnedPurchases(type, result.getContinuationToken(), this);
                } else {
                    LogUtils.d(TAG, "queryPurchases finish!");
                    listener.onQueryPurchasesFinished(
                            GPCException.noneException(),
                            purchases
                    );
                }
            }

            @Override
            public void onFail(Exception e) {
                // A failed request on any page also discards the pages already read.
                int errorCode = handleException(e);
                listener.onQueryPurchasesFinished(
                        GPCException.exception("" + errorCode),
                        null);
            }
        });
    }

    /**
     * Adapter between HMS task listeners and the query helpers: onSuccess may receive null, and
     * onFail receives the task's exception.
     */
    public interface IapApiCallback<T> {
        void onSuccess(T result);

        void onFail(Exception e);
    }

    /**
     * A null continuationToken requests the first page. The callback is a raw type, so the result
     * is passed to it unchecked.
     */
    public void obtainOwnedPurchases(final int type, final String continuationToken, final IapApiCallback callback) {
        iapClient.obtainOwnedPurchases(buildOwnedPurchasesRequest(type, continuationToken))
                .addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
                    @Override
                    public void onSuccess(OwnedPurchasesResult result) {
                        LogUtils.i(TAG, "obtainOwnedPurchases, success");

                        callback.onSuccess(result);
                    }
                })
                // Error handling when an error occurs during API call.
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        LogUtils.e(TAG, "obtainOwnedPurchases, fail", e);

                        callback.onFail(e);
                    }
                });
    }

    /**
     * Only the price type and the continuation token are set; the token is null on the first page.
     */
    public OwnedPurchasesReq buildOwnedPurchasesRequest(final int type, String continuationToken) {
        OwnedPurchasesReq req = new OwnedPurchasesReq();
        req.setPriceType(type);
        req.setContinuationToken(continuationToken);
        return req;
    }

    /**
     * The consume request carries only the purchase token and the developer challenge.
     */
    private ConsumeOwnedPurchaseReq buildConsumeRequest(String purchaseToken, String developerChallenge) {
        ConsumeOwnedPurchaseReq req = new ConsumeOwnedPurchaseReq();
        req.setPurchaseToken(purchaseToken);
        req.setDeveloperChallenge(developerChallenge);
        return req;
    }

    /**
     * Makes a single request per price type, with no paging: the whole SKU list is sent at once,
     * and each returned ProductInfo becomes one GPCPaymentClientSkuDetails.
     */
    private void queryProductInfo(final int type, List <String> inAppSkuList, final PaymentClientQuerySkuDetailsResponseListener listener) {
        obtainProductInfo(type, inAppSkuList, new IapApiCallback <ProductInfoResult>() {
            @Override
            public void onSuccess(ProductInfoResult result) {
                // A null result or a null product list answers with noneException and null, while
                // a non-zero return code answers with that code.
                if (result == null) {
                    LogUtils.w(TAG, "querySkuDetails onSuccess, but result is null!");
                    listener.onSkuDetailsResponse(
                            GPCException.noneException(),
                            null);
                    return;
                }
                if (result.getReturnCode() != 0) {
                    LogUtils.e(TAG, "querySkuDetails error:" + result.getReturnCode()
                            + ",msg:" + result.getErrMsg());
                    listener.onSkuDetailsResponse(
                            GPCException.exception("" + result.getReturnCode()),
                            null);
                    return;
                }

                if (result.getProductInfoList() == null) {
                    LogUtils.w(TAG, "querySkuDetails onSuccess, but getProductInfoList is null!");
                    listener.onSkuDetailsResponse(
                            GPCException.noneException(),
                            null
                    );
                    return;
                }
                // Obtain the commodity list from the result object.
                List <ProductInfo> productList = result.getProductInfoList();
                ArrayList <GPCPaymentClientSkuDetails> skuDetailsList = new ArrayList<>();
                for (ProductInfo productInfo : productList) {
                    // process productInfo
                    String productType = "inapp";
                    // As in queryOwnedPurchases, the type label follows the requested price type.
                    if (IapClient.PriceType.IN_APP_SUBSCRIPTION == type) {
                        productType = "subs";
                    } else if (TYPE_IN_APP == type) {
                        productType = "inapp";
                    } else {
                        LogUtils.e(TAG, "Error Type:" + type);
                    }
                    GPCPaymentClientSkuDetails skuDetails = new GPCPaymentClientSkuDetails(
                            productType,
                            productInfo
                    );
                    skuDetailsList.add(skuDetails);
                }
                listener.onSkuDetailsResponse(
                        GPCException.noneException(),
                        skuDetailsList
                );
            }

            @Override
            public void onFail(Exception e) {
                int errorCode = handleException(e);
                listener.onSkuDetailsResponse(GPCException.exception("" + errorCode),
                        null);
            }
        });
    }

    /**
     * Forwards the task's success result or failure exception to the callback after a log line;
     * unlike obtainOwnedPurchases, the failure log omits the exception.
     */
    public void obtainProductInfo(int type, List <String> inAppSkuList, final IapApiCallback callback) {
        iapClient.obtainProductInfo(buildProductInfoRequest(type, inAppSkuList))
                .addOnSuccessListener(new OnSuccessListener<ProductInfoResult>() {
                    @Override
                    public void onSuccess(ProductInfoResult result) {
                        LogUtils.i(TAG, "obtainProductInfo, success");

                        callback.onSuccess(result);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        LogUtils.e(TAG, "obtainProductInfo, fail");

                        callback.onFail(e);
                    }
                });
    }

    /**
     * The SKU list is set as given, for whichever price type is requested.
     */
    private ProductInfoReq buildProductInfoRequest(int type, List <String> inAppSkuList) {
        ProductInfoReq req = new ProductInfoReq();
        req.setPriceType(type);
        req.setProductIds(inAppSkuList);
        return req;
    }

    /**
     * Uses this client's Activity for any sign-in or agreement screen the error code calls for.
     */
    public int handleException(Exception e) {
        return resolveExceptionCode(activity, e);
    }

    /**
     * Returns the HMS status code for IapApiException and ApiException, and ERROR_UNKNOWN for
     * anything else. Most codes are only logged. ORDER_HWID_NOT_LOGIN and
     * ORDER_NOT_ACCEPT_AGREEMENT also open their screen, if the status has a resolution, under
     * REQ_CODE_LOGIN or REQ_CODE_AGREEMENT, whose results onActivityResult only logs. Example: a
     * consume that fails because the user is not signed in returns that status code and opens the
     * sign-in screen.
     */
    public static int resolveExceptionCode(Activity activity, Exception e) {
        if (e instanceof IapApiException) {
            IapApiException apiException = (IapApiException) e;
            int returnCode = apiException.getStatusCode();
            LogUtils.e(TAG, " exceptionHandle returnCode: " + returnCode);
            switch (returnCode) {
                case OrderStatusCode.ORDER_STATE_CANCEL:
                    // User cancels payment.
                    LogUtils.e(TAG, "Order has been canceled!");
                    break;

                case OrderStatusCode.ORDER_PRODUCT_OWNED:
                    // The user has already owned the product.
                    LogUtils.e(TAG, "Product already owned error!");
                    break;

                case OrderStatusCode.ORDER_PRODUCT_NOT_OWNED:
                    // Attempting to consume a product that does not belong to the user.
                    LogUtils.e(TAG, "Product not owned error!");
                    break;

                case OrderStatusCode.ORDER_PRODUCT_CONSUMED:
                    LogUtils.e(TAG, "Product consumed error!");
                    break;

                case OrderStatusCode.ORDER_HWID_NOT_LOGIN:
                    // The user has not signed in to HUAWEI ID, start the sign-in resolution.
                    LogUtils.e(TAG, "ORDER_HWID_NOT_LOGIN!");
                    resolveStatusWithActivity(activity, apiException.getStatus(), REQ_CODE_LOGIN);
                    break;

                case OrderStatusCode.ORDER_ACCOUNT_AREA_NOT_SUPPORTED:
                    // The service or product cannot be provided in the current country or region.
                    LogUtils.e(TAG, "Order account area not supported error!");
                    break;

                case OrderStatusCode.ORDER_NOT_ACCEPT_AGREEMENT:
                    // The user has not accepted the agreements, start the agreement resolution.
                    LogUtils.e(TAG, "ORDER_NOT_ACCEPT_AGREEMENT!");
                    resolveStatusWithActivity(activity, apiException.getStatus(), REQ_CODE_AGREEMENT);
                    break;

                case OrderStatusCode.ORDER_VR_UNINSTALL_ERROR:
                    LogUtils.e(TAG, "Order vr uninstall error!");
                    break;

                case OrderStatusCode.ORDER_STATE_PARAM_ERROR:
                    LogUtils.e(TAG, "Order state param error!");
                    break;

                case OrderStatusCode.ORDER_STATE_NET_ERROR:
                    LogUtils.e(TAG, "Order state net error!");

                    break;

                case OrderStatusCode.ORDER_STATE_FAILED:
                    LogUtils.e(TAG, "ORDER_STATE_FAILED!");
                    break;

                case OrderStatusCode.ORDER_STATE_DEFAULT_CODE:
                    LogUtils.e(TAG, "ORDER_STATE_DEFAULT_CODE!");
                    break;

                default:
                    LogUtils.e(TAG, "Order unknown error!");
                    break;
            }
            // The switch only chooses the log line and any screen to open; the returned value is
            // always the status code.
            return apiException.getStatusCode();
        } else if (e instanceof ApiException) {
            LogUtils.e(TAG, "", e);
            return ((ApiException) e).getStatusCode();
        } else {
            LogUtils.e(TAG, "Unknown error!", e);
            return ERROR_UNKNOWN;
        }
    }

    /**
     * Instance shortcut that launches the screen with this client's Activity.
     */
    public void resolveStatus(Status status, int requestCode) {
        resolveStatusWithActivity(activity, status, requestCode);
    }

    /**
     * Launches the screen attached to the status, so its result reaches onActivityResult under
     * requestCode. A null status, or one without a resolution, is only logged. A launch that
     * throws is logged and swallowed, so callers get no sign that nothing opened.
     */
    public static void resolveStatusWithActivity(Activity activity, Status status, int requestCode) {
        if (status == null) {
            Log.e(TAG, "status is null");
            return;
        }

        if (status.hasResolution()) {
            try {
                status.startResolutionForResult(activity, requestCode);
            } catch (Exception e) {
                LogUtils.e(TAG, "startResolutionForResult error", e);
            }
        } else {
            LogUtils.e(TAG, "startResolutionForResult intent is null");
        }
    }
}
