/*
 * Builds a SENDTO intent with a mailto: URI for the address and puts the address, subject and body
 * in extras. It wraps the intent in a chooser titled with the subject and starts it. Only apps
 * that handle mailto: are offered.
 */
package com.garbelix.sdk.utils.common.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.garbelix.util.LogUtils;

public class EmailUtils {

    private static final String TAG = "EmailUtils";

    /**
     * Offers the mail apps a mail to the address, with the subject and the body.
     */
    public static void sendEmailWithAllApps(Context context, String email, String subject, String body) {
        LogUtils.i(TAG, "sendEmailWithAllApps:" + email);
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        // EXTRA_EMAIL takes an array of addresses, so the single address is wrapped in one.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        Intent chooser = Intent.createChooser(intent, subject);
        // A context that is not an Activity can't start an activity without
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
