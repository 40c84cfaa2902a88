/*
 * Forwards debug and error messages to android.util.Log, turning a null message into an empty
 * string so that callers can pass nullable text.
 */
package com.garbelix.operations.utils

import android.util.Log

/**
 * The operations library's logging, through android.util.Log.
 */
object LogUtils {

    @JvmStatic
    fun d(tag: String, msg: String?) {
        Log.d(tag, msg ?: "")
    }

    @JvmStatic
    fun e(tag: String, msg: String?) {
        Log.e(tag, msg ?: "")
    }

    @JvmStatic
    fun e(tag: String, msg: String?, tr: Throwable?) {
        Log.e(tag, msg ?: "", tr)
    }
}
