/*
 * Builds and sends a single GET or POST over HttpURLConnection and hands either the body or the
 * failure to an HTTPResponseListener. get puts the encoded params in the URL and post puts them in
 * a form body; both go through send, which sets the method, the timeouts and the non-null headers,
 * then reads the body. Any exception while sending or reading goes to onFailure. onResponse is
 * called outside the try, after disconnect, so an exception thrown inside onResponse is never
 * reported as onFailure.
 */
package com.garbelix.operations.service.net

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * Sends one request on the calling thread and answers the listener before returning, so callers
 * run it off the main thread.
 */
class HTTPRequest {

    companion object {
        /**
         * Used as both the connect timeout and the read timeout, so each phase gives up after 15
         * seconds.
         */
        const val TIMEOUT_MILLIS = 15_000
    }

    /** The params go in the query string. */
    fun get(url: String, params: Map<String, String?>, headers: Map<String, String?>, listener: HTTPResponseListener) {
        // An empty map gives an empty query, and then the URL is used as given, with no trailing
        // "?".
        val query = encode(params)
        send("GET", if (query.isEmpty()) url else "$url?$query", null, headers, listener)
    }

    /** The params go in a form-encoded body. */
    fun post(url: String, params: Map<String, String?>, headers: Map<String, String?>, listener: HTTPResponseListener) {
        send("POST", url, encode(params), headers, listener)
    }

    /**
     * Keys and values are UTF-8 form-encoded, and a null value becomes empty; for example {a=1,
     * b=null} gives "a=1&b=". Pairs follow the map's iteration order.
     */
    private fun encode(params: Map<String, String?>): String =
        params.entries.joinToString("&") { (k, v) -> URLEncoder.encode(k, "UTF-8") + "=" + URLEncoder.encode(v ?: "", "UTF-8") }

    private fun send(method: String, url: String, body: String?, headers: Map<String, String?>, listener: HTTPResponseListener) {
        val response: String
        try {
            val connection = URL(url).openConnection() as HttpURLConnection
            try {
                connection.requestMethod = method
                connection.connectTimeout = TIMEOUT_MILLIS
                connection.readTimeout = TIMEOUT_MILLIS
                headers.forEach { (k, v) -> if (v != null) connection.setRequestProperty(k, v) }
                if (body != null) {
                    connection.doOutput = true
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                    connection.outputStream.use { it.write(body.toByteArray()) }
                }
                // A status of 400 or above reads the error stream, so a server's error body still
                // reaches onResponse. A null stream becomes an IOException and therefore
                // onFailure.
                val stream = if (connection.responseCode >= 400) connection.errorStream else connection.inputStream
                response = stream?.bufferedReader()?.use { it.readText() }
                    ?: throw IOException("HTTP ${connection.responseCode} without a body")
            } finally {
                // Runs on both outcomes, after the body has been read in full.
                connection.disconnect()
            }
        } catch (e: Exception) {
            listener.onFailure(e)
            return
        }
        listener.onResponse(response)
    }
}
