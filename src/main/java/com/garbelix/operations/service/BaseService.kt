package com.garbelix.operations.service

import android.content.Context
import com.garbelix.operations.service.net.HTTPRequest

/**
 * Base of the services that talk to the operations server.
 */
open class BaseService(protected val context: Context) {

    fun createHTTPRequest(): HTTPRequest = HTTPRequest()
}
