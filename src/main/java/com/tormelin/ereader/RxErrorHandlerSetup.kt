/*
 * Registers the handler as RxJava's single global error handler, so a later call replaces an
 * earlier one.
 */
package com.tormelin.ereader

import io.reactivex.plugins.RxJavaPlugins

/**
 * Hands RxJava errors that no subscriber can take (undeliverable errors) to the given handler instead
 * of letting RxJava crash the thread.
 */
object RxErrorHandlerSetup {
    fun setup(handler: (Throwable?) -> Unit) {
        RxJavaPlugins.setErrorHandler { handler(it) }
    }
}
