/*
 * Orders strings ignoring letter case through Kotlin's compareTo with ignoreCase set, and
 * SignatureInterceptor uses the shared INSTANCE to sort its signing keys.
 */
package com.tormelin.component.httpbiz;

import java.util.Comparator;

import kotlin.text.StringsKt;

public final class CaseInsensitiveComparator<T> implements Comparator<String> {
    public static final CaseInsensitiveComparator INSTANCE;

    static {
        INSTANCE = new CaseInsensitiveComparator();
    }

    @Override
    public final int compare(final String s, final String s2) {
        return StringsKt.compareTo(s, s2, true);
    }
}
