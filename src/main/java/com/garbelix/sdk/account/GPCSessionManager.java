package com.garbelix.sdk.account;

/**
 * Holds the current session. The app sets it after its own sign-in.
 */
public class GPCSessionManager {

    private static final GPCSessionManager instance = new GPCSessionManager();

    private GPCSession currentSession = new GPCSession(null);

    public static GPCSessionManager sharedInstance() {
        return instance;
    }

    public GPCSession currentSession() {
        return currentSession;
    }

    public void setCurrentSession(GPCSession session) {
        this.currentSession = session;
    }
}
