/*
 * Suspending function object that waits two seconds and then asks the given SignInRepository to
 * refresh the current user.
 */
package com.tormelin.ereader.repository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class DelayedRefreshLambda(private val repository: SignInRepository) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        delay(2000)
        repository.refreshUser()
    }
}
