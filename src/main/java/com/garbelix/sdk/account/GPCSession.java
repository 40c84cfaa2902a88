package com.garbelix.sdk.account;

/**
 * The signed-in user's session; a session with no user id means nobody is signed in.
 */
public class GPCSession {

    private final String userId;

    public GPCSession(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
