/*
 * Stand-in for the SDK's and the operations library's servers, which can't be had here. It is not
 * part of the library: tests and the README's example start it on 127.0.0.1 and point the settings
 * (GPCConfiguration.setServerBaseUrl, APIHelperKt.setOperationsBaseUrl) at baseUrl(). It serves
 * only what its caller put into it, in the servers' JSON envelope:
 *   GET  /prime_membership/user/index  the profile put in for the sso_token header
 *   GET  /payment/items                a game's items of a channel, a page at a time, and the user's purchase limit
 *   POST /payment/gateway              verifies a purchase of a known item, or an order recorded as paid
 */
package com.garbelix.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StandInServer {

    private HttpServer server;
    private final Map<String, JSONObject> profiles = new HashMap<>();
    /** game id + "/" + channel to that channel's items, in the order they were put. */
    private final Map<String, List<JSONObject>> items = new HashMap<>();
    private final Map<String, Integer> purchaseLimits = new HashMap<>();
    private final Set<String> paidOrders = new HashSet<>();

    public synchronized void putProfile(String ssoToken, JSONObject profile) {
        profiles.put(ssoToken, profile);
    }

    /** An item needs at least "id" and "product_id"; "title" and "type" ("inapp" or "subs") go with it. */
    public synchronized void putItem(String gameId, String channel, JSONObject item) {
        String key = gameId + "/" + channel;
        if (!items.containsKey(key)) {
            items.put(key, new ArrayList<JSONObject>());
        }
        items.get(key).add(item);
    }

    public synchronized void setPurchaseLimit(String userId, int limit) {
        purchaseLimits.put(userId, limit);
    }

    /** An order paid outside the platform, which the gateway then verifies once. */
    public synchronized void recordPaidOrder(String order) {
        paidOrders.add(order);
    }

    public StandInServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serve("/prime_membership/user/index", exchange -> {
            synchronized (this) {
                JSONObject profile = profiles.get(exchange.getRequestHeaders().getFirst("sso_token"));
                return profile == null ? error("401", "unknown sso_token") : success(profile);
            }
        });
        serve("/payment/items", exchange -> items(decode(exchange.getRequestURI().getRawQuery())));
        serve("/payment/gateway", exchange -> gateway(form(exchange)));
        server.start();
        return this;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized JSONObject items(Map<String, String> params) throws JSONException {
        List<JSONObject> all = items.get(params.get("game_id") + "/" + params.get("channel"));
        if (all == null) {
            all = new ArrayList<>();
        }
        int page = Integer.parseInt(params.getOrDefault("page", "1"));
        int pageSize = Integer.parseInt(params.getOrDefault("page_size", "20"));
        int from = Math.min((page - 1) * pageSize, all.size());
        int to = Math.min(from + pageSize, all.size());
        Integer limit = purchaseLimits.get(params.get("user_id"));
        return success(new JSONObject()
                .put("items", new JSONArray(all.subList(from, to)))
                .put("has_more", to < all.size())
                .put("purchase_limit", limit == null ? 0 : limit));
    }

    private synchronized JSONObject gateway(Map<String, String> params) throws JSONException {
        JSONObject item = null;
        for (Map.Entry<String, List<JSONObject>> entry : items.entrySet()) {
            if (entry.getKey().startsWith(params.get("game_id") + "/")) {
                for (JSONObject candidate : entry.getValue()) {
                    if (candidate.optString("id").equals(params.get("item_id"))) {
                        item = candidate;
                    }
                }
            }
        }
        if (item == null) {
            return error("404", "unknown item");
        }
        String order = params.get("order");
        String purchaseData = params.get("purchase_data");
        if (purchaseData != null && !purchaseData.isEmpty()) {
            JSONObject purchase = new JSONObject(purchaseData);
            if (!item.optString("product_id").equals(purchase.optString("productId"))) {
                return error("400", "the purchase is not of this item");
            }
            order = purchase.optString("purchaseToken");
        } else if (!paidOrders.remove(order)) {
            return error("402", "the order is not paid");
        }
        return success(new JSONObject()
                .put("user_id", params.get("user_id"))
                .put("game_id", params.get("game_id"))
                .put("item_id", params.get("item_id"))
                .put("order", order));
    }

    private static JSONObject success(JSONObject data) {
        try {
            return new JSONObject().put("success", true).put("data", data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject error(String code, String message) {
        try {
            return new JSONObject().put("success", false)
                    .put("error", new JSONObject().put("code", code).put("message", message));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        return decode(new String(body.toByteArray(), StandardCharsets.UTF_8));
    }

    private static Map<String, String> decode(String encoded) {
        Map<String, String> params = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return params;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private void serve(String path, Endpoint endpoint) {
        server.createContext(path, exchange -> {
            JSONObject body;
            try {
                body = endpoint.answer(exchange);
            } catch (JSONException e) {
                body = error("400", e.getMessage());
            }
            byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    private interface Endpoint {
        JSONObject answer(HttpExchange exchange) throws IOException, JSONException;
    }
}
