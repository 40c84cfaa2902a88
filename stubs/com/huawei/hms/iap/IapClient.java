/*
 * Stand-in for Huawei's HMS IAP SDK, which no registry here serves, and which is a billing
 * service: it is not rebuilt, only what HuaweiPaymentClient calls is here. One in-memory store
 * per application (Iap.getIapClient) plays the user's HUAWEI ID account:
 * - the products are only those that a test's call adds (addProduct);
 * - the payment screen (the resolution of createPurchaseIntent) answers unpaid, ORDER_STATE_CANCEL,
 *   unless a test's own call set paid (setPaid); then it answers success with purchase data
 *   (productId, a new purchaseToken, the developer payload) and its signature, and the product is
 *   owned until consumed; a product still owned can't be bought again (ORDER_PRODUCT_OWNED);
 * - owned purchases are listed by price type, two a page, so the caller's paging runs;
 * - consuming an unknown token fails (ORDER_PRODUCT_NOT_OWNED);
 * - the environment is ready unless a test's call set a status code (setEnvStatusCode), which
 *   then fails isEnvReady with a resolution screen, and is createPurchaseIntent's status instead
 *   of the payment screen.
 * The payment and resolution screens are intents only: a test answers them by handing
 * onActivityResult the started intent (with a "returnCode" extra for a resolution).
 */
package com.huawei.hms.iap;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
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
import com.huawei.hms.support.api.client.Status;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class IapClient {

    public interface PriceType {
        int IN_APP_CONSUMABLE = 0;
        int IN_APP_NONCONSUMABLE = 1;
        int IN_APP_SUBSCRIPTION = 2;
    }

    public static final String ACTION_PAY = "com.huawei.hms.iap.stand_in.PAY";
    public static final String ACTION_RESOLVE = "com.huawei.hms.iap.stand_in.RESOLVE";
    private static final int OWNED_PAGE_SIZE = 2;

    private final Map<String, ProductInfo> products = new LinkedHashMap<>();
    /** Purchase token to purchase data. */
    private final Map<String, JSONObject> owned = new LinkedHashMap<>();
    private boolean paid = false;
    private int envStatusCode = OrderStatusCode.ORDER_STATE_SUCCESS;

    public synchronized void addProduct(String productId, int priceType, String price) {
        products.put(productId, new ProductInfo(productId, priceType, price));
    }

    public synchronized void setPaid(boolean paid) {
        this.paid = paid;
    }

    public synchronized void setEnvStatusCode(int envStatusCode) {
        this.envStatusCode = envStatusCode;
    }

    public synchronized Task<IsEnvReadyResult> isEnvReady() {
        if (envStatusCode != OrderStatusCode.ORDER_STATE_SUCCESS) {
            Intent resolution = new Intent(ACTION_RESOLVE).putExtra("statusCode", envStatusCode);
            return Task.failed(new IapApiException(new Status(envStatusCode, resolution)));
        }
        return Task.succeeded(new IsEnvReadyResult("", ""));
    }

    public synchronized Task<ProductInfoResult> obtainProductInfo(ProductInfoReq req) {
        List<ProductInfo> found = new ArrayList<>();
        if (req.getProductIds() != null) {
            for (String productId : req.getProductIds()) {
                ProductInfo product = products.get(productId);
                if (product != null && product.getPriceType() == req.getPriceType()) {
                    found.add(product);
                }
            }
        }
        return Task.succeeded(new ProductInfoResult(found));
    }

    public synchronized Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        ProductInfo product = products.get(req.getProductId());
        if (product == null || product.getPriceType() != req.getPriceType()) {
            return Task.failed(new IapApiException(new Status(OrderStatusCode.ORDER_STATE_PARAM_ERROR)));
        }
        if (ownedToken(req.getProductId()) != null) {
            return Task.failed(new IapApiException(new Status(OrderStatusCode.ORDER_PRODUCT_OWNED)));
        }
        if (envStatusCode != OrderStatusCode.ORDER_STATE_SUCCESS) {
            Intent resolution = new Intent(ACTION_RESOLVE).putExtra("statusCode", envStatusCode);
            return Task.succeeded(new PurchaseIntentResult(new Status(envStatusCode, resolution)));
        }
        Intent payment = new Intent(ACTION_PAY)
                .putExtra("productId", req.getProductId())
                .putExtra("developerPayload", req.getDeveloperPayload());
        return Task.succeeded(new PurchaseIntentResult(new Status(OrderStatusCode.ORDER_STATE_SUCCESS, payment)));
    }

    /** The payment screen's answer, for the payment intent handed back as the result data. */
    public synchronized PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        ProductInfo product = products.get(data.getStringExtra("productId"));
        if (!paid || product == null) {
            return new PurchaseResultInfo(OrderStatusCode.ORDER_STATE_CANCEL, null, null);
        }
        if (ownedToken(product.getProductId()) != null) {
            return new PurchaseResultInfo(OrderStatusCode.ORDER_PRODUCT_OWNED, null, null);
        }
        String token = UUID.randomUUID().toString();
        JSONObject purchase = new JSONObject();
        try {
            purchase.put("productId", product.getProductId())
                    .put("priceType", product.getPriceType())
                    .put("purchaseToken", token)
                    .put("developerPayload", data.getStringExtra("developerPayload"))
                    .put("purchaseTime", System.currentTimeMillis());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        owned.put(token, purchase);
        return new PurchaseResultInfo(OrderStatusCode.ORDER_STATE_SUCCESS, purchase.toString(), sign(purchase.toString()));
    }

    public synchronized Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        List<JSONObject> ofType = new ArrayList<>();
        for (JSONObject purchase : owned.values()) {
            if (purchase.optInt("priceType") == req.getPriceType()) {
                ofType.add(purchase);
            }
        }
        int from = req.getContinuationToken() == null ? 0 : Integer.parseInt(req.getContinuationToken());
        int to = Math.min(from + OWNED_PAGE_SIZE, ofType.size());
        List<String> items = new ArrayList<>();
        List<String> data = new ArrayList<>();
        List<String> signatures = new ArrayList<>();
        for (JSONObject purchase : ofType.subList(from, to)) {
            items.add(purchase.optString("productId"));
            data.add(purchase.toString());
            signatures.add(sign(purchase.toString()));
        }
        return Task.succeeded(new OwnedPurchasesResult(items, data, signatures, to < ofType.size() ? String.valueOf(to) : null));
    }

    public synchronized Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
        if (owned.remove(req.getPurchaseToken()) == null) {
            return Task.failed(new IapApiException(new Status(OrderStatusCode.ORDER_PRODUCT_NOT_OWNED)));
        }
        return Task.succeeded(new ConsumeOwnedPurchaseResult(OrderStatusCode.ORDER_STATE_SUCCESS, ""));
    }

    private String ownedToken(String productId) {
        for (Map.Entry<String, JSONObject> entry : owned.entrySet()) {
            if (productId.equals(entry.getValue().optString("productId"))) {
                return entry.getKey();
            }
        }
        return null;
    }

    /** The SHA-256 digest of the data, in hex. */
    private static String sign(String data) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8));
            return String.format("%064x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
