/*
 * Provides a main-thread coroutine scope backed by a SupervisorJob. close() cancels that job,
 * which cancels every coroutine launched in the scope, and later launches start already cancelled.
 */
package com.tormelin.ereader.core.kt.coroutine

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class MainScope : CoroutineScope {
    private val job: CompletableJob = SupervisorJob()

    fun close() {
        job.cancel()
    }

    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main.immediate
}
