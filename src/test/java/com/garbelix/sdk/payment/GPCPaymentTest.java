/*
 * Drives GPCPayment through item loading, purchasing, subscribing and order verification against a
 * local StandInServer and the Huawei store client. The server holds three game-1 items and a
 * purchase limit of 3 for user-1; the store knows two of the products. setUp stores the
 * configuration and session in shared singletons, then builds the payment and initializes it with
 * a Recorder, which turns each purchase callback into a short event string. Tests load items, call
 * pay, subscribeTo or fraudPay, and answer the payment screen by handing its recorded intent back
 * through onActivityResult. Where the outcome passes through the server, they wait on the
 * Recorder's latch.
 */
package com.garbelix.sdk.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.garbelix.sdk.GPCConfiguration;
import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.GPCSDKConstant.PaymentType;
import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.bean.GPCGameItem;
import com.garbelix.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.sdk.payment.bean.GPCPaymentGatewayResult;
import com.garbelix.sdk.payment.bean.GPCPaymentPayload;
import com.garbelix.sdk.payment.flow.client.huawei.HuaweiPaymentClient;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientQueryPurchasesListener;
import com.garbelix.standin.StandInServer;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GPCPaymentTest {

    private StandInServer server;
    private Activity activity;
    private IapClient store;
    private GPCPayment payment;
    private final Recorder recorder = new Recorder();

    @Before
    public void setUp() throws Exception {
        server = new StandInServer().start();
        // Three items on the android channel, one of them a subscription. With the page size of 2
        // set below, they come back as page 1 (i1, i2, has_more true) and page 2 (i3).
        server.putItem("game-1", "android", new JSONObject().put("id", "i1").put("title", "Gem").put("product_id", "gem").put("type", "inapp"));
        server.putItem("game-1", "android", new JSONObject().put("id", "i2").put("title", "VIP").put("product_id", "vip").put("type", "subs"));
        server.putItem("game-1", "android", new JSONObject().put("id", "i3").put("title", "Bag").put("product_id", "bag").put("type", "inapp"));
        // Read back through getPurchaseLimit once items are loaded.
        server.setPurchaseLimit("user-1", 3);
        GPCConfiguration configuration = new GPCConfiguration();
        configuration.setGameId("game-1");
        // With 3 items and page size 2, only a load that follows has_more to the second page can
        // return i3.
        configuration.setIapItemsPageSize(2);
        configuration.setServerBaseUrl(server.baseUrl());
        // The configuration and session are held by shared singletons, so each setUp overwrites
        // whatever an earlier test left there.
        GPCConfigurationManager.sharedInstance().setConfiguration(configuration);
        GPCSessionManager.sharedInstance().setCurrentSession(new GPCSession("user-1"));

        activity = Robolectric.buildActivity(Activity.class).setup().get();
        store = Iap.getIapClient(activity);
        // Only gem and vip are store products; bag is not, which is why i3 ends up with the
        // default price text in the first test.
        store.addProduct("gem", IapClient.PriceType.IN_APP_CONSUMABLE, "US$0.99");
        store.addProduct("vip", IapClient.PriceType.IN_APP_SUBSCRIPTION, "US$4.99");
        // initialize attaches the Recorder. Tests that need a fresh event list call initialize
        // again with a new Recorder.
        payment = new GPCPayment(activity, PaymentType.HUAWEI);
        payment.initialize(recorder);
    }

    @After
    public void tearDown() {
        // stop(0) closes the server at once, without waiting for open exchanges.
        server.stop();
    }

    /**
     * Asserts that loadItems accepted the request and waits up to 10 seconds for the listener. The
     * error argument is ignored, so a failed load only shows up as missing items.
     */
    private List<GPCGameItem> load(List<String> idList) throws InterruptedException {
        final CountDownLatch answered = new CountDownLatch(1);
        final List<GPCGameItem> loaded = new ArrayList<>();
        assertTrue(payment.loadItems(idList, new GPCPayment.GPCPaymentItemsListener() {
            @Override
            public void onPaymentItemsLoadFinished(GPCException e, List<GPCGameItem> items) {
                loaded.addAll(items);
                answered.countDown();
            }
        }));
        assertTrue(answered.await(10, TimeUnit.SECONDS));
        return loaded;
    }

    /** Answers the payment screen that pay started. */
    private void answerPaymentScreen() {
        // Robolectric records activities started for result instead of launching them. Handing the
        // recorded intent back with RESULT_OK plays the user's pass through the payment screen,
        // and onActivityResult is expected to claim REQ_CODE_BUY by returning true.
        Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertTrue(payment.onActivityResult(HuaweiPaymentClient.REQ_CODE_BUY, Activity.RESULT_OK, screen));
    }

    private List<String> ownedProducts() {
        final List<String> owned = new ArrayList<>();
        // Reads owned right after queryPurchases returns, so this helper relies on the listener
        // being called before that call returns.
        HuaweiPaymentClient.getInstance(activity).queryPurchases(new PaymentClientQueryPurchasesListener() {
            @Override
            public void onQueryPurchasesFinished(GPCException e, List<GPCPaymentClientPurchase> purchases) {
                for (int i = 0; purchases != null && i < purchases.size(); i++) {
                    owned.add(purchases.get(i).getSku());
                }
            }
        });
        return owned;
    }

    @Test
    public void loadItemsGivesEveryPagePricedByThePlatformAndTheUsersLimit() throws Exception {
        // bag is not a store product, so i3 is expected to show this text instead of a price.
        payment.setGameItemDefaultPriceTagText("N/A");

        List<String> loaded = new ArrayList<>();
        // An empty id list is expected to return every item, in the order the items were put on
        // the server.
        for (GPCGameItem item : load(new ArrayList<String>())) {
            loaded.add(item.getId() + " " + item.getPrice());
        }

        assertEquals(Arrays.asList("i1 US$0.99", "i2 US$4.99", "i3 N/A"), loaded);
        // Matches the limit of 3 set for user-1 in setUp.
        assertEquals(3, payment.getPurchaseLimit());
    }

    @Test
    public void loadItemsKeepsOnlyTheListedItemsAndNeedsAUser() throws Exception {
        // A list naming only i3 keeps only that item.
        assertEquals("i3", load(Collections.singletonList("i3")).get(0).getId());

        // With an empty user ID, loadItems is expected to return false and to call the listener
        // before returning, which is why errors is read without waiting.
        payment.setUserID("");
        final List<GPCException> errors = new ArrayList<>();
        assertFalse(payment.loadItems(new GPCPayment.GPCPaymentItemsListener() {
            @Override
            public void onPaymentItemsLoadFinished(GPCException e, List<GPCGameItem> items) {
                errors.add(e);
            }
        }));
        assertEquals("120105", errors.get(0).getCode());
    }

    @Test
    public void aPaidPurchaseFinishesWithTheGatewaysResultAndIsConsumed() throws Exception {
        // setPaid(true) makes the store settle the payment; without it, as in the next test, the
        // screen result is a cancellation.
        store.setPaid(true);
        load(null);

        // The expected path is preparing, then starting, then finished once the gateway has
        // verified the purchase data.
        payment.pay("i1", new GPCPaymentPayload().put("server", "s1"));
        answerPaymentScreen();

        // The gateway answer arrives through the server, so the test waits on the latch before
        // reading events.
        recorder.await();
        assertEquals(Arrays.asList("preparing", "starting", "finished"), recorder.events);
        assertEquals("user-1", recorder.result.getUserId());
        // gem is a consumable, so after success the store is expected to no longer list it as
        // owned.
        assertTrue(ownedProducts().isEmpty());
    }

    @Test
    public void anUnpaidPurchaseIsCancelled() throws Exception {
        load(null);

        payment.pay("i1", new GPCPaymentPayload());
        answerPaymentScreen();

        assertEquals(Arrays.asList("preparing", "starting", "failed IAB_CANCELED"), recorder.events);
    }

    @Test
    public void aProductStillOwnedGivesThePendingCallback() throws Exception {
        store.setPaid(true);
        load(null);
        // vip is a subscription, bought with subscribeTo; unlike gem, it stays owned after
        // success.
        payment.subscribeTo("i2", new GPCPaymentPayload());
        answerPaymentScreen();
        recorder.await();
        assertEquals(Arrays.asList("vip"), ownedProducts());

        Recorder second = new Recorder();
        // A new Recorder separates the second attempt's events. Subscribing again to the
        // still-owned item is expected to stop after preparing with the pending callback for i2.
        payment.initialize(second);
        payment.subscribeTo("i2", new GPCPaymentPayload());
        assertEquals(Arrays.asList("preparing", "pending i2"), second.events);
    }

    @Test
    public void payOnASubscriptionItemAsksForRecurringPayments() throws Exception {
        load(null);

        // pay on a subs item is expected to go straight to the recurring callback, with no
        // preparing event.
        payment.pay("i2", new GPCPaymentPayload());

        assertEquals(Arrays.asList("recurring i2"), recorder.events);
    }

    @Test
    public void fraudPayIsVerifiedOnlyForARecordedOrder() throws Exception {
        // order-1 was never recorded as paid, so verification is expected to fail with
        // GPC_GATEWAY.
        payment.fraudPay("i1", "order-1", new GPCPaymentPayload());
        recorder.await();
        assertEquals(Arrays.asList("failed GPC_GATEWAY"), recorder.events);

        // The server drops a recorded order once it verifies it, so order-2 passes exactly once
        // and comes back as the result's order.
        server.recordPaidOrder("order-2");
        Recorder second = new Recorder();
        payment.initialize(second);
        payment.fraudPay("i1", "order-2", new GPCPaymentPayload());
        second.await();
        assertEquals("order-2", second.result.getOrder());
    }

    @Test
    public void payFailsSetupForAnItemNotLoadedOrATypeWithoutClient() throws Exception {
        // No items are loaded yet, so pay is expected to fail at setup without a preparing event.
        payment.pay("i1", new GPCPaymentPayload());
        assertEquals(Arrays.asList("failed IAB_SETUP"), recorder.events);

        // A GOOGLE_PLAY payment is expected to report not available here; its events show
        // preparing and then a setup failure on pay.
        payment = new GPCPayment(activity, PaymentType.GOOGLE_PLAY);
        Recorder second = new Recorder();
        payment.initialize(second);
        load(null);
        assertFalse(payment.isAvailable());
        payment.pay("i1", new GPCPaymentPayload());
        assertEquals(Arrays.asList("preparing", "failed IAB_SETUP"), second.events);
    }

    /**
     * Every final callback counts the latch down; preparing and starting only record an event.
     * Each test's single await therefore ends at the first final outcome.
     */
    private static class Recorder implements GPCPayment.GPCPurchaseListener {
        /**
         * Synchronized, so callbacks on another thread can append while the test thread reads.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        final CountDownLatch done = new CountDownLatch(1);
        GPCPaymentGatewayResult result;

        void await() throws InterruptedException {
            assertTrue(done.await(10, TimeUnit.SECONDS));
        }

        @Override
        public void onGPCPurchasePreparingFinished(GPCException e) {
            events.add("preparing");
        }

        @Override
        public void onGPCPurchaseStartingFinished(GPCException e) {
            events.add("starting");
        }

        @Override
        public void onGPCPurchaseFinished(GPCException e, GPCPaymentClientPurchase gpcPurchase, GPCPaymentGatewayResult gpcResult) {
            // A finished callback is expected to carry no error.
            assertFalse(e.isOccurred());
            result = gpcResult;
            events.add("finished");
            done.countDown();
        }

        @Override
        public void onGPCPurchaseFailed(GPCException e, GPCPayment.GPCPurchaseFailureType failureType, GPCPaymentClientPurchase gpcPurchase) {
            events.add("failed " + failureType);
            done.countDown();
        }

        @Override
        public void OnGPCPurchaseFailedDueToThePendingPurchaseOfTheSameItem(GPCException e, String gameItemID) {
            events.add("pending " + gameItemID);
            done.countDown();
        }

        @Override
        public void onGPCSubscriptionShouldMakeRecurringPaymentsInstead(GPCGameItem gameItem) {
            events.add("recurring " + gameItem.getId());
            done.countDown();
        }
    }
}
