/*
 * Tests GPCNotificationCenter by registering anonymous observers that each append
 * "observerName:notificationName" to the shared received list. Each test then posts notifications
 * and compares that list with the expected deliveries in order. Together the tests check delivery
 * only to observers of the posted name, duplicate registration, removal, clearing, destruction,
 * and an observer that removes itself while it is being notified.
 */
package com.garbelix.sdk.notification;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GPCNotificationCenterTest {

    /**
     * Shared by every observer in a test. JUnit 4 creates a new test-class instance for each test
     * method, so each test starts with an empty list.
     */
    private final List<String> received = new ArrayList<>();

    /**
     * The name prefix lets the assertions tell which registration fired.
     */
    private GPCNotificationCenter.Observer observer(final String name) {
        return new GPCNotificationCenter.Observer() {
            @Override
            public void onNotification(GPCNotification notification) {
                received.add(name + ":" + notification.getName());
            }
        };
    }

    @Test
    public void postReachesEachObserverOfTheNameOnceInOrder() {
        GPCNotificationCenter center = new GPCNotificationCenter();
        GPCNotificationCenter.Observer first = observer("first");
        center.addObserver(GPCNotificationCenter.Notification.TIME_SYNC, first);
        center.addObserver(GPCNotificationCenter.Notification.TIME_SYNC, observer("second"));
        // Registers the same instance for TIME_SYNC a second time; the assertion allows only one
        // "first" entry, so a duplicate registration must not double the delivery.
        center.addObserver(GPCNotificationCenter.Notification.TIME_SYNC, first);
        center.addObserver(GPCNotificationCenter.Notification.GAME_ID_CHANGED, observer("other"));

        center.postNotification(new GPCNotification(GPCNotificationCenter.Notification.TIME_SYNC));

        // Expects getName() of the TIME_SYNC notification to read "time_sync", and expects the
        // GAME_ID_CHANGED observer to get nothing.
        assertEquals(Arrays.asList("first:time_sync", "second:time_sync"), received);
    }

    @Test
    public void removedClearedAndDestroyedObserversGetNothing() {
        GPCNotificationCenter center = new GPCNotificationCenter();
        GPCNotificationCenter.Observer first = observer("first");
        center.addObserver("a", first);
        center.addObserver("a", observer("second"));
        center.addObserver("b", observer("third"));
        center.addObserver("c", observer("fourth"));

        center.removeObserver("a", first);
        center.postNotification(new GPCNotification("a"));
        center.clearObservers("b");
        center.postNotification(new GPCNotification("b"));
        // After onDestroy, the post of "c" should reach no one, so "fourth" never appears and
        // "second:a" is the only entry left.
        center.onDestroy();
        center.postNotification(new GPCNotification("c"));

        assertEquals(Arrays.asList("second:a"), received);
    }

    @Test
    public void anObserverThatRemovesItselfWhenNotifiedLetsTheNextOnesBeNotified() {
        final GPCNotificationCenter center = new GPCNotificationCenter();
        center.addObserver("a", new GPCNotificationCenter.Observer() {
            @Override
            public void onNotification(GPCNotification notification) {
                received.add("once:a");
                // Removing itself inside onNotification during the first post must not skip
                // "second". The second post then reaches only "second", which gives three entries
                // in all.
                center.removeObserver("a", this);
            }
        });
        center.addObserver("a", observer("second"));

        center.postNotification(new GPCNotification("a"));
        center.postNotification(new GPCNotification("a"));

        assertEquals(Arrays.asList("once:a", "second:a", "second:a"), received);
    }
}
