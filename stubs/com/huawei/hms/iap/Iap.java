/*
 * Stand-in for Huawei's HMS IAP SDK, which no registry here serves; IapClient tells how the
 * stand-in behaves. Only what HuaweiPaymentClient calls.
 */
package com.huawei.hms.iap;

import android.app.Activity;
import android.content.Context;

import java.util.Map;
import java.util.WeakHashMap;

public class Iap {

    private static final Map<Context, IapClient> clients = new WeakHashMap<>();

    /** The one store of the activity's application. */
    public static synchronized IapClient getIapClient(Activity activity) {
        Context application = activity.getApplicationContext();
        IapClient client = clients.get(application);
        if (client == null) {
            client = new IapClient();
            clients.put(application, client);
        }
        return client;
    }
}
