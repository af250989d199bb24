/*
 * An OkHttp interceptor that reads the request and response bodies into text around the chain's
 * proceed call and measures how long the downstream chain took. The request body is written into a
 * separate Buffer, and the response text is read from a clone of the source's buffer, so the
 * request goes on unchanged and the returned response still holds its unread bytes. Each body is
 * decoded with the charset from its Content-Type, falling back to UTF-8.
 */
package com.tormelin.component.http

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okio.Buffer
import retrofit2.Invocation
import retrofit2.http.Streaming
import java.io.IOException
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit

/**
 * 组装请求与响应的日志信息
 */
class CDHttpDetailLoggingInterceptor : Interceptor {
    @JvmField
    val charset: Charset = Charset.forName("UTF-8")
    
    @JvmField
    val tag: String = "CDHttp"

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request: Request = chain.request()
        var requestParams: String? = null
        val requestBody = request.body
        if (requestBody != null) {
            val buffer = Buffer()
            // writeTo serializes the body into a local buffer; the request passed to proceed keeps
            // its own body.
            requestBody.writeTo(buffer)
            var charset: Charset? = this.charset
            val contentType = requestBody.contentType()
            if (contentType != null) {
                // Takes the charset parameter of the media type when present. For example,
                // "text/plain; charset=ISO-8859-1" gives ISO-8859-1, and plain "application/json"
                // gives the UTF-8 default.
                charset = contentType.charset(this.charset)
            }
            requestParams = buffer.readString(charset!!)
        }
        val info = (" send request: "
                + "\n method = " + request.method
                + " \n url = " + request.url
                + " \n request header = " + request.headers
                + " \n request params = " + requestParams)
        // The measured time covers every later interceptor plus the network exchange.
        val startNs = System.nanoTime()
        val response = chain.proceed(request)
        val tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs)

        val responseBody = response.body!!
        val source = responseBody.source()
        // Requesting Long.MAX_VALUE pulls the whole response into the source's buffer, so a
        // @Streaming call (a download) is not pulled in: only what is already buffered is logged.
        val streaming = request.tag(Invocation::class.java)?.method()?.isAnnotationPresent(Streaming::class.java) == true
        if (!streaming) source.request(Long.MAX_VALUE)
        val buffer = source.buffer()
        var charset: Charset? = this.charset
        val contentType = responseBody.contentType()
        if (contentType != null) {
            charset = contentType.charset(this.charset)
        }
        // Reading a clone leaves the buffered bytes in the source for whoever consumes the
        // response.
        val bodyString = buffer.clone().readString(charset!!)
        val responseInfo = ("received : code = " + response.code
                + "\n url = " + response.request.url
                + "\n responseProtocol = " + response.protocol
                + "\n body = " + requestParams
                + "\n response " + bodyString
                + ' ')
        return response
    }
}
