/*
 * Declares an empty final class with no fields or methods.
 */
package com.tormelin.ereader.core.kt;

public final class LiveDataObserving {
}
