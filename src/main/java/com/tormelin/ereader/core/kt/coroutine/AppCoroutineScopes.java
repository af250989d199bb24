package com.tormelin.ereader.core.kt.coroutine;

import kotlin.coroutines.Wwwwwwwwwwwwwwwwwwwwwwwwwwwww;

import kotlinx.coroutines.Kkkk;
import kotlinx.coroutines.Kkkkkkkkkkkkkkkkkkkk;
import kotlinx.coroutines.Kkkkkkkkkkkkkkkkkkkkk;
import kotlinx.coroutines.O000;

/**
 * Holds process-wide scopes built once when the class is first loaded.
 */
public final class AppCoroutineScopes {
    public static final AppCoroutineScopes INSTANCE = new AppCoroutineScopes();
    private static final Kkkkkkkkkkkkkkkkkkkkk ioScope;
    private static final Kkkkkkkkkkkkkkkkkkkkk mainScope;

    private AppCoroutineScopes() {
    }

    public final Kkkkkkkkkkkkkkkkkkkkk createIoScope() {
        // Same construction as createMainScope but with a further call on the dispatcher; each
        // call returns a new scope.
        return Kkkkkkkkkkkkkkkkkkkk.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(
        O000.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(null, 1, null)
        .plus((Wwwwwwwwwwwwwwwwwwwwwwwwwwwww)Kkkk.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww()
        .Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww()));
    }

    public final Kkkkkkkkkkkkkkkkkkkkk createMainScope() {
        return Kkkkkkkkkkkkkkkkkkkk.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(
        O000.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(null, 1, null)
        .plus((Wwwwwwwwwwwwwwwwwwwwwwwwwwwww)Kkkk.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww()));
    }

    static {
        // INSTANCE is assigned before this block runs, so calling its methods here is valid.
        ioScope = INSTANCE.createIoScope();
        mainScope = INSTANCE.createMainScope();
    }
}
