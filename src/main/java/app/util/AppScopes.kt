/*
 * Process-wide access to a main-thread Handler and to the shared main and IO coroutine scopes.
 */
package app.util

import android.os.Handler
import android.os.Looper
import com.tormelin.ereader.core.kt.coroutine.CoroutineUtil
import kotlinx.coroutines.CoroutineScope

object AppScopes {
    /**
     * Runnables posted here run on the main thread.
     */
    val mainHandler: Handler = Handler(Looper.getMainLooper())
    val mainScope: CoroutineScope = CoroutineUtil.globalMainCoroutineScope
    val ioScope: CoroutineScope = CoroutineUtil.globalIOCoroutineScope
}
