/*
 * Builds a SEND intent that carries the title and the message, wraps it in a chooser titled with
 * the title, and starts it. Apps that accept the given MIME type are offered.
 */
package com.garbelix.sdk.utils.common.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.garbelix.util.LogUtils;

public class ShareUtils {

    private static final String TAG = "ShareUtils";

    /**
     * Offers to share the title and the message; type is the MIME type, text/plain when not given.
     */
    public static void share(Context context, String type, String title, String message) {
        LogUtils.i(TAG, "share:" + type);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(TextUtils.isEmpty(type) ? "text/plain" : type);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // The title is sent both as the subject and as the title extra, so a receiving app can
        // show it under either key.
        intent.putExtra(Intent.EXTRA_TITLE, title);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        Intent chooser = Intent.createChooser(intent, title);
        // A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start the chooser.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
