/*
 * Hands the URL to whatever app handles ACTION_VIEW for it; no web view is created here.
 */
package com.garbelix.sdk.utils.common.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.garbelix.util.LogUtils;

public class WebViewUtils {

    private static final String TAG = "WebViewUtils";

    /**
     * Opens the URL in the device's browser.
     */
    public static void showURL(Context context, String url) {
        LogUtils.i(TAG, "showURL:" + url);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start the activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
