/*
 * Holds a suspend block together with its scope so the block can be invoked later; run suspends
 * its caller until the block finishes.
 */
package com.tormelin.component.customservice.view

import kotlinx.coroutines.CoroutineScope

/**
 * Runs a suspend block with the given coroutine scope as its receiver.
 *
 * @param receiver The scope the block runs in
 * @param block The block to run
 */
class ScopedBlockContinuation(
    private val receiver: CoroutineScope,
    private val block: suspend CoroutineScope.() -> Unit
) {
    suspend fun run() {
        receiver.block()
    }
}
