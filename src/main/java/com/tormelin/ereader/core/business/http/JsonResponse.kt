package com.tormelin.ereader.core.business.http

/**
 * Marks a legacy api.aspx service method whose response JsonResponseBodyConverter reads into
 * HttpRespData.
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class JsonResponse
