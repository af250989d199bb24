/*
 * Sealed result type where Empty holds nothing, Message holds a value plus optional text, and
 * Failure holds only an exception.
 */
package com.tormelin.ereader.base

sealed class Outcome<out T>(val value: T? = null, val exception: Exception? = null) {

    class Empty<out T> : Outcome<T>()

    class Message<out T>(value: T, val message: String? = null):Outcome<T>(value)

    class Failure<out T>(ex: Exception?) : Outcome<T>(exception = ex)
}
