package com.garbelix.operations.service.net

/**
 * The outcome of one HTTPRequest call.
 */
interface HTTPResponseListener {

    /** The response body, whatever the status; the server's envelope tells success from error. */
    fun onResponse(response: String)

    /** The request could not be sent or its answer not read. */
    fun onFailure(e: Exception)

    fun onProgress(progress: Float)
}
