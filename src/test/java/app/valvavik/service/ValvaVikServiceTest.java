/*
 * Runs ValvaVikService.update against a local server that maps tokens to profile JSON, with the
 * operations base URL pointed at that server. The update helper waits for the callback and returns
 * what it got. The tests check three things: a known token yields its profile fields; an unknown
 * token, or a base URL where nothing listens, yields null; a profile without user_id yields null.
 */
package app.valvavik.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garbelix.operations.service.OnUpdateResultCallback;
import com.garbelix.operations.utils.APIHelperKt;
import com.garbelix.primemembership.helper.PrimeMembershipUserProfiles;
import com.garbelix.standin.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ValvaVikServiceTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        // A new server for each test, so profiles added in one test don't carry into another.
        server = new StandInServer().start();
        server.putProfile("token-1", new JSONObject()
                .put("user_id", "u1").put("is_member", true).put("expires_at", "2027-01-31 23:59:59"));
        // Without this, update would go to the configured base URL instead of the local server.
        APIHelperKt.setOperationsBaseUrl(server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private PrimeMembershipUserProfiles update(String ssoToken) throws InterruptedException {
        // The latch lets the test thread wait for a callback that may come on another thread.
        final CountDownLatch answered = new CountDownLatch(1);
        final AtomicReference<PrimeMembershipUserProfiles> result = new AtomicReference<>();
        new ValvaVikService(RuntimeEnvironment.getApplication()).update("id", ssoToken,
                new OnUpdateResultCallback<PrimeMembershipUserProfiles>() {
                    @Override
                    public void onResult(PrimeMembershipUserProfiles profiles) {
                        result.set(profiles);
                        answered.countDown();
                    }
                });
        // Fails only when no callback arrives within ten seconds; a null profile still counts as
        // an answer.
        assertTrue(answered.await(10, TimeUnit.SECONDS));
        return result.get();
    }

    @Test
    public void updateHandsTheCallbackTheProfileOfTheToken() throws Exception {
        PrimeMembershipUserProfiles profiles = update("token-1");

        assertEquals("u1", profiles.getUserId());
        assertTrue(profiles.isMember());
        assertEquals("2027-01-31 23:59:59", profiles.getExpiresAt());
    }

    @Test
    public void unknownTokenAndUnreachableServerGiveNull() throws Exception {
        assertNull(update("unknown"));

        int freePort;
        // Port 0 has the system pick a free port. Closing the socket leaves nothing listening
        // there, so the next update can't connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            freePort = socket.getLocalPort();
        }
        APIHelperKt.setOperationsBaseUrl("http://127.0.0.1:" + freePort);
        assertNull(update("token-1"));
    }

    @Test
    public void aProfileWithoutItsUserIsNotParsed() throws Exception {
        // Added after setup, so only this test sees a profile without user_id.
        server.putProfile("token-2", new JSONObject().put("is_member", false));

        assertNull(update("token-2"));
    }
}
