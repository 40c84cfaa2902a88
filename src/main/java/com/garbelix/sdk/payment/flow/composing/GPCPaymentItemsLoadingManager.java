/*
 * Fetches /payment/items one page after another, adds each kept item to a single list, and follows
 * has_more until a page reports no more. It then prices the items: when enabled and when the type
 * has a client, it runs init and then querySkuDetails, and otherwise it uses the default price
 * text. Every path ends in answer, which clears loading. If the manager was destroyed, answer
 * drops the result; if not, it caches the items and calls the listener. The loading and destroyed
 * flags share the object's monitor, while purchaseLimit is volatile and is updated by each page.
 */
package com.garbelix.sdk.payment.flow.composing;

import android.app.Activity;

import com.garbelix.operations.utils.ExcutorUtils;
import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.bean.GPCGameItem;
import com.garbelix.sdk.payment.bean.GPCPaymentClientSkuDetails;
import com.garbelix.sdk.payment.bean.GPCPaymentPurchaseLimitation;
import com.garbelix.sdk.payment.core.cache.PaymentItemsCacheManager;
import com.garbelix.sdk.payment.flow.client.IGPCPaymentClient;
import com.garbelix.sdk.payment.flow.client.PaymentClients;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientInitializeListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientQuerySkuDetailsResponseListener;
import com.garbelix.sdk.payment.flow.listener.IGPCLoadItemsListener;
import com.garbelix.sdk.payment.utils.PaymentConfiguration;
import com.garbelix.sdk.payment.utils.PaymentServer;
import com.garbelix.util.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads one user's items of one channel from the SDK's server, a page at a time, prices them with
 * the platform's prices and stores them in the cache manager. Loads run off the calling thread, and
 * the listener is answered on that worker thread.
 */
public class GPCPaymentItemsLoadingManager {

    private static final String TAG = "GPCPaymentItemsLoading";

    /**
     * Sent as page_size with every page request.
     */
    private final int pageSize;
    private final Activity activity;
    private final GPCSDKConstant.PaymentType paymentType;
    private final String gxid;
    private final String channelName;
    /**
     * When false, loadPrices never asks a platform client and every item gets the default price
     * text.
     */
    private final boolean thirdPlatformPriceEnabled;
    private final List<String> idList;
    private final PaymentItemsCacheManager cacheManager;

    /**
     * Both flags are read and written only under this object's monitor: in loadItems, in the
     * synchronized destroy, and in answer.
     */
    private boolean loading = false;
    private boolean destroyed = false;
    /**
     * Volatile because the loader writes it on its worker thread and getPurchaseLimit may read it
     * from any thread. It is not reset between loads.
     */
    private volatile int purchaseLimit = GPCPaymentPurchaseLimitation.GPCPaymentPurchaseLimitationNone.getValue();

    /**
     * @param idList The item ids to keep; null or empty keeps every item.
     */
    public GPCPaymentItemsLoadingManager(int pageSize, Activity activity, GPCSDKConstant.PaymentType paymentType,
                                         String gxid, String channelName, boolean thirdPlatformPriceEnabled,
                                         List<String> idList, PaymentItemsCacheManager cacheManager) {
        this.pageSize = pageSize;
        this.activity = activity;
        this.paymentType = paymentType;
        this.gxid = gxid;
        this.channelName = channelName;
        this.thirdPlatformPriceEnabled = thirdPlatformPriceEnabled;
        this.idList = idList;
        this.cacheManager = cacheManager;
    }

    /**
     * Starts a load, unless one is running or the manager is destroyed.
     *
     * @return Whether a load started; only then is the listener answered, once.
     */
    public boolean loadItems(final IGPCLoadItemsListener listener) {
        // Checking and setting the flag under one lock means two concurrent calls can't both start
        // a load.
        synchronized (this) {
            if (destroyed || loading) {
                LogUtils.w(TAG, "loadItems refused, destroyed:" + destroyed + " loading:" + loading);
                return false;
            }
            // Stays true until answer clears it, so a call made while a load runs returns false.
            loading = true;
        }
        ExcutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                // Each load starts at page 1 with a new list, and every later page appends to that
                // same list.
                loadPage(1, new ArrayList<GPCGameItem>(), listener);
            }
        });
        return true;
    }

    /**
     * The user's purchase limit that the server sent with the last page loaded.
     */
    public int getPurchaseLimit() {
        return purchaseLimit;
    }

    /**
     * A destroyed manager answers no more and loads no more.
     */
    public synchronized void destroy() {
        // Does not stop a request that is already running; when it ends, answer clears loading and
        // discards the result.
        destroyed = true;
    }

    /**
     * Example: with page_size 20 and 45 items, pages 1 to 3 are fetched; page 3 reports no
     * has_more, and loadPrices receives all 45 items when idList keeps them all.
     */
    private void loadPage(final int page, final List<GPCGameItem> items, final IGPCLoadItemsListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("game_id", GPCConfigurationManager.sharedInstance().configuration().getGameId());
        params.put("user_id", gxid);
        params.put("channel", channelName);
        params.put("page", String.valueOf(page));
        params.put("page_size", String.valueOf(pageSize));
        PaymentServer.get("/payment/items", params, new PaymentServer.Callback() {
            @Override
            public void onSuccess(JSONObject data) {
                // optInt falls back to the current value, so a page without purchase_limit keeps
                // the previous limit.
                purchaseLimit = data.optInt("purchase_limit", purchaseLimit);
                JSONArray pageItems = data.optJSONArray("items");
                // A page with no items array adds nothing, but has_more is still followed.
                for (int i = 0; pageItems != null && i < pageItems.length(); i++) {
                    GPCGameItem item = new GPCGameItem(pageItems.optJSONObject(i));
                    // An item is kept only when its getId is in idList; ids in idList that no page
                    // returns are simply absent.
                    if (idList == null || idList.isEmpty() || idList.contains(item.getId())) {
                        items.add(item);
                    }
                }
                // optBoolean gives false when the key is missing, so paging stops there.
                if (data.optBoolean("has_more")) {
                    loadPage(page + 1, items, listener);
                } else {
                    loadPrices(items, listener);
                }
            }

            @Override
            public void onError(GPCException e) {
                LogUtils.e(TAG, "load items page " + page + " failed:" + e.getCode() + " " + e.getMessage());
                // A failure on any page discards the items gathered so far, and the listener gets
                // null.
                answer(e, null, listener);
            }
        });
    }

    /**
     * Only a type with a platform client, and only when enabled, gets the platform's prices.
     */
    private void loadPrices(final List<GPCGameItem> items, final IGPCLoadItemsListener listener) {
        // forType gives null for every type except HUAWEI, so such types take the same path as a
        // disabled flag.
        final IGPCPaymentClient client = thirdPlatformPriceEnabled ? PaymentClients.forType(paymentType, activity) : null;
        if (client == null) {
            finish(items, new HashMap<String, String>(), listener);
            return;
        }
        client.init(new PaymentClientInitializeListener() {
            @Override
            public void onInitialized(GPCException e) {
                // A failed init still ends in a successful answer; the items just carry the
                // default price text.
                if (e.isOccurred()) {
                    LogUtils.w(TAG, "payment client init failed:" + e.getCode());
                    finish(items, new HashMap<String, String>(), listener);
                    return;
                }
                List<String> inAppSkuList = new ArrayList<>();
                List<String> subsSkuList = new ArrayList<>();
                for (GPCGameItem item : items) {
                    // equals is called on the constant, so an item with a null type goes to the
                    // in-app list without throwing.
                    if (GPCGameItem.TYPE_SUBSCRIPTION.equals(item.getType())) {
                        subsSkuList.add(item.getProductId());
                    } else {
                        inAppSkuList.add(item.getProductId());
                    }
                }
                client.querySkuDetails(inAppSkuList, subsSkuList, new PaymentClientQuerySkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(GPCException e, List<GPCPaymentClientSkuDetails> skuDetails) {
                        // The query's exception is not checked and any list that arrives is used;
                        // if a sku appears twice, the later entry's price wins.
                        Map<String, String> prices = new HashMap<>();
                        for (int i = 0; skuDetails != null && i < skuDetails.size(); i++) {
                            prices.put(skuDetails.get(i).getSku(), skuDetails.get(i).getPrice());
                        }
                        finish(items, prices, listener);
                    }
                });
            }
        });
    }

    /**
     * Example: with prices {gem_100: $0.99} and items gem_100 and gem_500, they get $0.99 and the
     * default text.
     */
    private void finish(List<GPCGameItem> items, Map<String, String> prices, IGPCLoadItemsListener listener) {
        // Requires PaymentConfiguration.init() to have run, because getInstance returns null
        // before that.
        String defaultPrice = PaymentConfiguration.getInstance().getDefaultPriceTagText();
        for (GPCGameItem item : items) {
            String price = prices.get(item.getProductId());
            item.setPrice(price != null ? price : defaultPrice);
        }
        answer(GPCException.noneException(), items, listener);
    }

    private void answer(GPCException e, List<GPCGameItem> items, IGPCLoadItemsListener listener) {
        synchronized (this) {
            // Cleared before the destroyed check, so a dropped load still frees the manager for
            // another loadItems.
            loading = false;
            if (destroyed) {
                LogUtils.i(TAG, "destroyed, the load is dropped.");
                return;
            }
            if (items != null) {
                // Done inside the lock, so destroy can't run between the check and the cache
                // write.
                cacheManager.putItems(items);
            }
        }
        // loading is already false here, so the listener can start another load from inside this
        // callback.
        listener.onPaymentItemsLoadFinished(e, items);
    }
}
