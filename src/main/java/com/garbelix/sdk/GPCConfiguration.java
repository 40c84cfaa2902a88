package com.garbelix.sdk;

/**
 * The SDK's settings, given by the app.
 */
public class GPCConfiguration {

    private String gameId = "";
    private int iapItemsPageSize = 20;
    /**
     * The base URL of the SDK's server, without a trailing slash.
     */
    private String serverBaseUrl = "";

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public int getIapItemsPageSize() {
        return iapItemsPageSize;
    }

    public void setIapItemsPageSize(int iapItemsPageSize) {
        this.iapItemsPageSize = iapItemsPageSize;
    }

    public String getServerBaseUrl() {
        return serverBaseUrl;
    }

    public void setServerBaseUrl(String serverBaseUrl) {
        this.serverBaseUrl = serverBaseUrl;
    }
}
