package com.garbelix.operations.helper

import org.json.JSONObject

/**
 * The server's JSON envelope: `{"success": true, "data": {...}}` or
 * `{"success": false, "error": {"code": ..., "message": ...}}`.
 */
class GeneralResponse(val isSuccess: Boolean, val data: JSONObject?, val error: Error?) {

    class Error(val code: String, val message: String)

    companion object {

        /** Throws org.json.JSONException for a body that is not a JSON object. */
        @JvmStatic
        fun generator(response: String): GeneralResponse {
            val json = JSONObject(response)
            val error = json.optJSONObject("error")?.let { Error(it.optString("code"), it.optString("message")) }
            return GeneralResponse(json.optBoolean("success"), json.optJSONObject("data"), error)
        }
    }
}
