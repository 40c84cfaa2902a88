/*
 * Hands each runnable to one shared cached thread pool, so submitted tasks may run at the same
 * time on reused or new threads.
 */
package com.garbelix.operations.utils

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Runs work off the calling thread.
 */
object ExcutorUtils {

    private val executor: ExecutorService = Executors.newCachedThreadPool()

    @JvmStatic
    fun execute(runnable: Runnable) {
        executor.execute(runnable)
    }
}
