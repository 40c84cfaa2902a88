package com.garbelix.operations.migrate.utils

/**
 * Error logging for the migrate code, through android.util.Log.
 */
object Log {

    fun e(tag: String, msg: String) {
        android.util.Log.e(tag, msg)
    }

    fun e(tag: String, msg: String, tr: Throwable) {
        android.util.Log.e(tag, msg, tr)
    }

}
