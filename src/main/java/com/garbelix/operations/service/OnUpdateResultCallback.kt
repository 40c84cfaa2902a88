package com.garbelix.operations.service

interface OnUpdateResultCallback<T> {

    /** The fetched value, or null when it could not be had. */
    fun onResult(result: T?)
}
