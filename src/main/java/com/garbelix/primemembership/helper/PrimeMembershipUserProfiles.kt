package com.garbelix.primemembership.helper

import org.json.JSONObject

/**
 * A user's prime membership: whether it runs and until when (empty when it doesn't).
 */
class PrimeMembershipUserProfiles(val userId: String, val isMember: Boolean, val expiresAt: String) {

    companion object {

        /** Throws org.json.JSONException when the data has no user id. */
        @JvmStatic
        fun create(data: JSONObject?): PrimeMembershipUserProfiles {
            val json = data ?: throw IllegalArgumentException("no profile data")
            return PrimeMembershipUserProfiles(json.getString("user_id"), json.optBoolean("is_member"), json.optString("expires_at"))
        }
    }
}
