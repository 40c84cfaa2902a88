/*
 * Tests HuaweiPaymentClient directly, with the store client preloaded with three consumables and
 * one subscription. The helpers route each listener's outcome into lastException and lastList, and
 * tests read those fields right after a call, relying on the listener being invoked before the
 * call returns. Purchases complete by taking the payment-screen intent Robolectric recorded and
 * handing it back through onActivityResult with REQ_CODE_BUY. The tests cover initialization
 * including its login resolution, SKU lookup, cancelled and duplicate purchases, querying owned
 * purchases, and consumption.
 */
package com.garbelix.sdk.payment.flow.client.huawei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.sdk.payment.bean.GPCPaymentClientSkuDetails;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientConsumePurchaseListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientInitializeListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientPurchasedListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientQueryPurchasesListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientQuerySkuDetailsResponseListener;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.OrderStatusCode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HuaweiPaymentClientTest {

    private Activity activity;
    private IapClient store;
    private HuaweiPaymentClient client;
    /** What the last listener call gave. */
    private GPCException lastException;
    /**
     * Stays null when a query is refused, which queriesBeforeInitAreRefused checks.
     */
    private List<?> lastList;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        store = Iap.getIapClient(activity);
        store.addProduct("gem", IapClient.PriceType.IN_APP_CONSUMABLE, "US$0.99");
        store.addProduct("coin", IapClient.PriceType.IN_APP_CONSUMABLE, "US$1.99");
        store.addProduct("bag", IapClient.PriceType.IN_APP_CONSUMABLE, "US$2.99");
        store.addProduct("vip", IapClient.PriceType.IN_APP_SUBSCRIPTION, "US$4.99");
        client = HuaweiPaymentClient.getInstance(activity);
    }

    private void init() {
        client.init(new PaymentClientInitializeListener() {
            @Override
            public void onInitialized(GPCException e) {
                lastException = e;
            }
        });
    }

    private void queryPurchases() {
        client.queryPurchases(new PaymentClientQueryPurchasesListener() {
            @Override
            public void onQueryPurchasesFinished(GPCException e, List<GPCPaymentClientPurchase> purchases) {
                lastException = e;
                lastList = purchases;
            }
        });
    }

    /**
     * Every purchase uses the reference "ref" and the payload "payload". bought collects every
     * purchase a listener delivers, so two calls sharing one list show how many succeeded.
     */
    private void purchaseFlow(String productId, String type, final List<GPCPaymentClientPurchase> bought) {
        client.purchaseFlow(productId, type, "ref", "payload", new PaymentClientPurchasedListener() {
            @Override
            public void onPurchased(GPCException e, List<GPCPaymentClientPurchase> purchases) {
                lastException = e;
                if (purchases != null) {
                    bought.addAll(purchases);
                }
            }
        });
    }

    /** Starts the purchase and answers the payment screen by handing its intent back. */
    private List<GPCPaymentClientPurchase> buy(String productId, String type) {
        final List<GPCPaymentClientPurchase> bought = new ArrayList<>();
        purchaseFlow(productId, type, bought);
        // The intent the client started for result carries what the store needs to settle the
        // purchase when it is handed back.
        Intent payment = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertTrue(client.onActivityResult(HuaweiPaymentClient.REQ_CODE_BUY, Activity.RESULT_OK, payment));
        return bought;
    }

    @Test
    public void initSucceedsAndSkuDetailsGiveTheAddedProductsWithTheirType() {
        init();
        assertFalse(lastException.isOccurred());

        final List<String> found = new ArrayList<>();
        // The first list holds in-app ids and the second holds subscription ids, matching the
        // types in the expected output. "unknown" is not a store product and is expected to be
        // left out.
        client.querySkuDetails(Arrays.asList("gem", "unknown"), Collections.singletonList("vip"),
                new PaymentClientQuerySkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(GPCException e, List<GPCPaymentClientSkuDetails> skuDetails) {
                        for (GPCPaymentClientSkuDetails details : skuDetails) {
                            found.add(details.getSku() + " " + details.getType() + " " + details.getPrice());
                        }
                    }
                });
        assertEquals(Arrays.asList("gem inapp US$0.99", "vip subs US$4.99"), found);
    }

    @Test
    public void queriesBeforeInitAreRefused() {
        // No init precedes this call, so the query is expected to fail with ERROR_NOT_READY and
        // pass a null list.
        queryPurchases();

        assertEquals("" + HuaweiPaymentClient.ERROR_NOT_READY, lastException.getCode());
        assertNull(lastList);
    }

    @Test
    public void notSignedInInitIsAnsweredByTheLoginResolution() {
        // With the store reporting not signed in, init is expected to start a login resolution
        // instead of answering. lastException therefore stays null until the REQ_CODE_INIT_LOGIN
        // result comes back.
        store.setEnvStatusCode(OrderStatusCode.ORDER_HWID_NOT_LOGIN);
        init();
        assertNull(lastException);
        Intent resolution = shadowOf(activity).getNextStartedActivityForResult().intent;
        // With returnCode 0 in the result, init is expected to report no error and initState to
        // become 3.
        client.onActivityResult(HuaweiPaymentClient.REQ_CODE_INIT_LOGIN, Activity.RESULT_OK, resolution.putExtra("returnCode", 0));
        assertFalse(lastException.isOccurred());
        assertEquals(3, client.initState);

        // The store still reports not signed in. A purchase is expected to fail with ERROR_UNKNOWN
        // and start only a REQ_CODE_LOGIN screen, with no payment screen after it.
        purchaseFlow("gem", "inapp", new ArrayList<GPCPaymentClientPurchase>());
        assertEquals("" + HuaweiPaymentClient.ERROR_UNKNOWN, lastException.getCode());
        assertEquals(HuaweiPaymentClient.REQ_CODE_LOGIN, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // A cancelled login resolution on a second init is expected to give code 120311 and set
        // initState to -1.
        init();
        client.onActivityResult(HuaweiPaymentClient.REQ_CODE_INIT_LOGIN, Activity.RESULT_CANCELED, null);
        assertEquals("120311", lastException.getCode());
        assertEquals(-1, client.initState);
    }

    @Test
    public void anUnpaidPurchaseIsCancelled() {
        init();

        // setPaid was not called, so no purchase is delivered, and the error carries code -3.
        assertTrue(buy("gem", "inapp").isEmpty());
        assertEquals("-3", lastException.getCode());
    }

    @Test
    public void aSecondPaymentScreenForTheSameProductFailsAsOwned() {
        store.setPaid(true);
        init();
        List<GPCPaymentClientPurchase> bought = new ArrayList<>();
        // Both payment screens start before either is answered. Answering the first makes gem
        // owned, so the second is expected to fail with ORDER_PRODUCT_OWNED, leaving one purchase.
        purchaseFlow("gem", "inapp", bought);
        purchaseFlow("gem", "inapp", bought);
        Intent first = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent second = shadowOf(activity).getNextStartedActivityForResult().intent;

        client.onActivityResult(HuaweiPaymentClient.REQ_CODE_BUY, Activity.RESULT_OK, first);
        assertFalse(lastException.isOccurred());
        client.onActivityResult(HuaweiPaymentClient.REQ_CODE_BUY, Activity.RESULT_OK, second);
        assertEquals("" + OrderStatusCode.ORDER_PRODUCT_OWNED, lastException.getCode());
        assertEquals(1, bought.size());
    }

    @Test
    public void paymentResultsWithNoPurchaseWaitingAreIgnored() {
        // With no purchase flow waiting, onActivityResult is still expected to claim REQ_CODE_BUY
        // and return true, even for a null intent.
        assertTrue(client.onActivityResult(HuaweiPaymentClient.REQ_CODE_BUY, Activity.RESULT_CANCELED, null));
        assertTrue(client.onActivityResult(HuaweiPaymentClient.REQ_CODE_BUY, Activity.RESULT_OK,
                new Intent(IapClient.ACTION_PAY).putExtra("productId", "gem")));
    }

    @Test
    public void aPaidPurchaseIsOwnedAcrossPagesUntilConsumed() {
        store.setPaid(true);
        init();
        // gem is kept for consuming later; the four buys leave four owned products.
        final GPCPaymentClientPurchase gem = buy("gem", "inapp").get(0);
        assertEquals("gem", gem.getSku());
        buy("coin", "inapp");
        buy("bag", "inapp");
        buy("vip", "subs");

        // Expects all four products listed in purchase order, the subscription included.
        queryPurchases();
        List<String> owned = new ArrayList<>();
        for (Object purchase : lastList) {
            owned.add(((GPCPaymentClientPurchase) purchase).getSku());
        }
        assertEquals(Arrays.asList("gem", "coin", "bag", "vip"), owned);

        final List<GPCException> consumed = new ArrayList<>();
        PaymentClientConsumePurchaseListener listener = new PaymentClientConsumePurchaseListener() {
            @Override
            public void onConsumeFinished(GPCException e, GPCPaymentClientPurchase purchase) {
                consumed.add(e);
            }
        };
        // Consumes the same purchase twice: the first call succeeds and the second is expected to
        // fail with ORDER_PRODUCT_NOT_OWNED. Afterwards three products remain owned.
        client.consume(gem, null, listener);
        client.consume(gem, null, listener);
        assertFalse(consumed.get(0).isOccurred());
        assertEquals("" + OrderStatusCode.ORDER_PRODUCT_NOT_OWNED, consumed.get(1).getCode());
        queryPurchases();
        assertEquals(3, lastList.size());
    }
}
