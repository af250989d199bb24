/*
 * Defines an open exception type for HTTP failures that adds no state of its own; each constructor
 * passes its code, message or cause unchanged to CDException.
 */
package com.tormelin.ereader.core.business.http

import com.tormelin.ereader.core.business.CDException

open class CDHttpException : CDException {
    constructor() : super()
    constructor(code: Int) : super(code)
    constructor(code: Int, message: String) : super(code, message)
    /**
     * Only this constructor accepts a null message or cause.
     */
    constructor(code: Int, message: String?, cause: Throwable?) : super(code, message, cause)
    constructor(code: Int, cause: Throwable) : super(code, cause)
    constructor(cause: Throwable) : super(cause)
}
