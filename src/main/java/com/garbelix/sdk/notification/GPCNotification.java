package com.garbelix.sdk.notification;

/**
 * A notification posted through GPCNotificationCenter; observers registered under its name get it.
 */
public class GPCNotification {

    private final String name;

    public GPCNotification(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
