package com.garbelix.sdk.utils.modules;

import android.content.Context;

import com.garbelix.sdk.GPCConfiguration;

/**
 * A part of the SDK that follows the SDK's lifecycle.
 */
public interface Module {

    void onPreInit(Context context, GPCConfiguration configuration);

    void onAsyncInit();

    void onInitFinish();

    void onDestroy();

    void onSessionIdChange(String oldSessionId, String newSessionId);

    void onGameIdChange(String oldGameId, String newGameId);

    void onUserIdChange(String oldUserId, String newUserId);
}
