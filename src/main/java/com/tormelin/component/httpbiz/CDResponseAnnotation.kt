package com.tormelin.component.httpbiz

/**
 * Marks a service method whose response is the CDHttpRespData envelope, read by
 * GsonConverterFactory; with responseObjectToString the ResponseObject reaches the model as its
 * JSON text.
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class CDResponseAnnotation(val responseObjectToString: Boolean = false)
