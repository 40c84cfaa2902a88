package com.garbelix.operations.utils

/**
 * The base URL of the operations server, without a trailing slash. The app sets it.
 */
var operationsBaseUrl: String = ""

fun userIndexForPrimeMembership(): String = "$operationsBaseUrl/prime_membership/user/index"
