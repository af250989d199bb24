package com.tormelin.ereader.core.business.http

/**
 * 密封类，表示请求结果的类型。
 * 包含成功和错误两种状态。
 *
 * @param T 返回数据的类型。
 */
sealed class RequestResult<out T> {
    /**
     * statusCode defaults to 10000 when the caller gives none; description is optional and may be
     * null.
     */
    data class Success<out T>(
        val value: T, 
        val description: String? = null,
        val statusCode: Int = 10000
    ) : RequestResult<T>()
    
    /**
     * exception may be null, so an Error can exist without a cause.
     */
    data class Error(
        val exception: Exception?
    ) : RequestResult<Nothing>()

    /**
     * A Success's value passed through transform, its description and code kept; an Error stays as it is.
     */
    inline fun <R> map(transform: (T) -> R): RequestResult<R> = when (this) {
        is Success -> Success(transform(value), description, statusCode)
        is Error -> this
    }

    override fun toString(): String {
        return when (this) {
            is Success<*> -> "Success[data=$value]"
            is Error     -> "Error[exception=$exception]"
        }
    }
}
