package com.garbelix.operations.service

/**
 * Fetches the state of one user's message or membership from the server.
 */
interface IMessageStateManager<T> {

    fun update(id: String, ssoToken: String, resultCallback: OnUpdateResultCallback<T>?)
}
