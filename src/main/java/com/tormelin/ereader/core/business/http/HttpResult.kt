package com.tormelin.ereader.core.business.http

/**
 * HTTP 请求结果
 */
sealed class HttpResult<out T> {

    /**
     * 成功的Http请求结果
     * @param value 回报数据
     * @param description 业务状态描述
     * @param statusCode 业务状态码
     */
    data class Success<T>(
        val value: T,
        val description: String? = null,
        val statusCode: Int = 10000,
    ): HttpResult<T>()

    /**
     * 反馈了错误状态HTTP结果
     * @param exception 该输出结果相关的异常
     */
    data class Error(val exception: Exception?): HttpResult<Nothing>()

    /**
     * The when needs no else branch because the class is sealed. Success shows only value, leaving
     * out description and statusCode.
     */
    override fun toString(): String = when (this) {
        is Success -> "Success[data=$value]"
        is Error -> "Error[exception=$exception]"
    }
}
