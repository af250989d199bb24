/*
 * Sealed result: Success holds a nullable value and message, Failure an exception, Empty neither.
 */
package com.tormelin.ereader.base

sealed class Result2<T>(val value: T? = null, val exception: Exception? = null) {
    class Success<T>(value: T?, val message: String? = null) : Result2<T>(value)

    class Failure<T>(exception: Exception?) : Result2<T>(null, exception)

    class Empty<T>() : Result2<T>(null)
}
