/*
 * An Exception that adds an integer errorCode to the usual message and cause; constructors that
 * take no code leave it at ERROR_UNKNOWN.
 */
package com.tormelin.component.http

class CDHttpException: Exception {
    /**
     * Declared var, so the code can also be changed after construction.
     */
    var errorCode: Int = ERROR_UNKNOWN

    constructor() : super()

    constructor(errorCode: Int, message: String?) : super(message) {
        this.errorCode = errorCode
    }

    constructor(errorCode: Int, cause: Throwable?) : super(cause) {
        this.errorCode = errorCode
    }

    constructor(errorCode: Int, message: String?, cause: Throwable?) : super(
        message,
        cause
    ) {
        this.errorCode = errorCode
    }

    constructor(cause: Throwable?) : super(cause)

    constructor(errorCode: Int) : super() {
        this.errorCode = errorCode
    }

    companion object {
        const val ERROR_UNKNOWN: Int = -1
    }
}
