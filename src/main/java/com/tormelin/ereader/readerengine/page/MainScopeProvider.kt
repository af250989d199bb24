/*
 * Supplies a coroutine scope on demand; each invoke calls CoroutineUtil.mainCoroutineScope.
 */
package com.tormelin.ereader.readerengine.page

import com.tormelin.ereader.core.kt.coroutine.CoroutineUtil
import kotlinx.coroutines.CoroutineScope

internal object MainScopeProvider : () -> CoroutineScope {
    override fun invoke(): CoroutineScope = CoroutineUtil.mainCoroutineScope()
}
