/*
 * Builds process-wide coroutine scopes on the IO and main dispatchers once at class load, and its
 * factory methods can also create independent ones.
 */
package com.tormelin.ereader.core.kt.coroutine;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

public final class AppCoroutineScopes {
    public static final AppCoroutineScopes INSTANCE = new AppCoroutineScopes();
    public static final CoroutineScope ioScope;
    public static final CoroutineScope mainScope;

    private AppCoroutineScopes() {
    }

    public static CoroutineScope createIoScope() {
        // Each call returns a new scope.
        return CoroutineScopeKt.CoroutineScope(
        SupervisorKt.SupervisorJob(null)
        .plus((CoroutineContext)Dispatchers.getIO()));
    }

    public static CoroutineScope createMainScope() {
        // getImmediate runs work at once when already on the main thread, and the supervisor job
        // stops one failing child from cancelling the others.
        return CoroutineScopeKt.CoroutineScope(
        SupervisorKt.SupervisorJob(null)
        .plus((CoroutineContext)Dispatchers.getMain()
        .getImmediate()));
    }

    static {
        ioScope = createIoScope();
        mainScope = createMainScope();
    }
}
