/*
 * Result of a service call: Success holds the payload with its description and status code, Error
 * holds the exception, which may be null.
 */
package com.tormelin.component.customservice.model

sealed class RequestResult<out T> {

    data class Success<out T>(
        val value: T,
        val description: String? = null,
        val statusCode: Int = 10000
    ) : RequestResult<T>()

    data class Error(
        val exception: Exception?
    ) : RequestResult<Nothing>()

    /**
     * Only the payload or the exception is printed; description and status code are left out.
     */
    override fun toString(): String {
        return when (this) {
            is Success<*> -> "Success[data=$value]"
            is Error -> "Error[exception=$exception]"
        }
    }
}
