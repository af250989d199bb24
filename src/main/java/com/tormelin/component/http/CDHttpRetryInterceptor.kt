/*
 * The interceptor runs inside CDHttpRequest's client after the signature interceptor, so the
 * retried request keeps the headers already set. Only its host is swapped.
 */
package com.tormelin.component.http

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response
import retrofit2.Invocation

/**
 * For service methods marked NeedRetry: when the request to a host of retryHostMap fails with an
 * IOException, it is sent once more to the mapped host.
 */
class CDHttpRetryInterceptor : Interceptor {
    // host -> retry host, e.g. from the "host1=retry1;host2=retry2" remote config
    @Volatile
    var retryHostMap: Map<String, String> = emptyMap()

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // Retrofit tags each call with its Invocation; requests built without Retrofit carry none
        // and are never retried.
        val needRetry = request.tag(Invocation::class.java)?.method()?.isAnnotationPresent(NeedRetry::class.java) == true
        val retryHost = if (needRetry) retryHostMap[request.url.host] else null
        if (retryHost.isNullOrBlank()) {
            return chain.proceed(request)
        }
        // Only an IOException, such as a failed connection, triggers the retry. An HTTP error
        // response is returned as it is, and an IOException from the retry propagates.
        return try {
            chain.proceed(request)
        } catch (e: IOException) {
            // The path, query, headers and body are kept; only the host changes to the mapped one.
            chain.proceed(request.newBuilder().url(request.url.newBuilder().host(retryHost).build()).build())
        }
    }

    @Target(AnnotationTarget.FUNCTION)
    @Retention(AnnotationRetention.RUNTIME)
    annotation class NeedRetry
}
