/*
 * An exception that carries a numeric code, 0 by default; the cause-only constructors take the
 * cause's message.
 */
package com.tormelin.ereader.core.business

open class CDException(val code: Int = 0, message: String? = null, cause: Throwable? = null) : Exception(message, cause) {
    constructor(code: Int, cause: Throwable?) : this(code, cause?.message, cause)
    constructor(cause: Throwable?) : this(0, cause)
}
