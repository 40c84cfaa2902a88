/*
 * Sends GET or POST requests to the configured base URL plus a path, with an empty header map, and
 * turns each response into a Callback call. A body that parses, reports success and holds data
 * goes to onSuccess. A body that carries an error gives that code and message. Every other
 * outcome, including a network failure or an unreadable body, gives ERROR_SERVER_UNREACHABLE.
 */
package com.garbelix.sdk.payment.utils;

import com.garbelix.operations.helper.GeneralResponse;
import com.garbelix.operations.service.net.HTTPRequest;
import com.garbelix.operations.service.net.HTTPResponseListener;
import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.error.GPCException;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Calls the SDK's server at the configured base URL. Each call runs on the calling thread, so
 * callers run it off the main thread.
 */
public class PaymentServer {

    /**
     * The server could not be reached or its answer not read.
     */
    public static final String ERROR_SERVER_UNREACHABLE = "120201";

    public interface Callback {
        void onSuccess(JSONObject data);

        /** The server's error code and message, or ERROR_SERVER_UNREACHABLE. */
        void onError(GPCException e);
    }

    public static void get(String path, Map<String, String> params, Callback callback) {
        // A new HTTPRequest and a new empty header map are made for each call.
        new HTTPRequest().get(url(path), params, new HashMap<String, String>(), listener(callback));
    }

    public static void post(String path, Map<String, String> params, Callback callback) {
        new HTTPRequest().post(url(path), params, new HashMap<String, String>(), listener(callback));
    }

    private static String url(String path) {
        // The path is appended as it is, so it must start with a slash; "/payment/items" yields
        // base + "/payment/items".
        return GPCConfigurationManager.sharedInstance().configuration().getServerBaseUrl() + path;
    }

    private static HTTPResponseListener listener(final Callback callback) {
        return new HTTPResponseListener() {
            @Override
            public void onResponse(String response) {
                GeneralResponse gr;
                try {
                    // If parsing throws, the response counts as unreachable rather than as a
                    // server error.
                    gr = GeneralResponse.generator(response);
                } catch (Exception e) {
                    callback.onError(GPCException.exception(ERROR_SERVER_UNREACHABLE, "unreadable response: " + e.getMessage()));
                    return;
                }
                // Success needs both the flag and data. A success flag with null data and no error
                // object falls through to "response without data".
                if (gr.isSuccess() && gr.getData() != null) {
                    callback.onSuccess(gr.getData());
                } else if (gr.getError() != null) {
                    callback.onError(GPCException.exception(gr.getError().getCode(), gr.getError().getMessage()));
                } else {
                    callback.onError(GPCException.exception(ERROR_SERVER_UNREACHABLE, "response without data"));
                }
            }

            @Override
            public void onFailure(Exception e) {
                // String.valueOf turns a null message into the text "null" instead of passing null
                // along.
                callback.onError(GPCException.exception(ERROR_SERVER_UNREACHABLE, String.valueOf(e.getMessage())));
            }

            @Override
            public void onProgress(float progress) {

            }
        };
    }
}
