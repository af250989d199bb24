/*
 * Tests httpExecute against a MockWebServer. The block calls a Retrofit service built by
 * CDHttpRequest, and the JSON envelope's StatusCode decides the result. With 10000, ResponseObject
 * is decoded into the declared type and returned as RequestResult.Success, and the St field
 * replaces CDId.userSession. Another code, here 10010, yields RequestResult.Error holding a
 * CDHttpException whose errorCode is that code and whose message is Description. setUp starts the
 * server before CDComponent.init because the base URL is read from server.url.
 */
package com.tormelin.ereader.core.business.http

import com.google.gson.annotations.SerializedName
import com.tormelin.component.core.CDComponent
import com.tormelin.component.core.CDComponentConfigs
import com.tormelin.component.http.CDHttpException
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.component.httpbiz.CDResponseAnnotation
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.CDConstants
import com.tormelin.ereader.core.business.CDId
import java.net.InetAddress
import kotlinx.coroutines.runBlocking
import okhttp3.RequestBody
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.http.Body
import retrofit2.http.POST

// top-level httpExecute that the repositories use.
@RunWith(RobolectricTestRunner::class)
class HttpExecuteTest {
    /**
     * SerializedName maps the envelope's capitalised keys, so BookId 7 and BookName "Night Rain"
     * become Book(7, "Night Rain").
     */
    data class Book(@SerializedName("BookId") val bookId: Long, @SerializedName("BookName") val bookName: String)

    interface BookApi {
        @POST("c3/v1/book/getBookInfo")
        @CDResponseAnnotation
        suspend fun getBookInfo(@Body body: RequestBody): CDHttpRespData<Book>
    }

    private val server = MockWebServer()

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        CDApplication.CONTEXT = app
        CDConstants.init(app)
        // Binding to loopback on port 0 picks a free port for each test, so the URL is only known
        // after start.
        server.start(InetAddress.getLoopbackAddress(), 0)
        CDComponent.init(app, CDComponentConfigs().setAppKey(CDConstants.APP_KEY).setHttpBaseUrl(server.url("/").toString()), false)
    }

    @After
    fun tearDown() = server.shutdown()

    private fun getBookInfo() = runBlocking {
        httpExecute {
            // No base URL is passed here. The request still reaching server shows the service uses
            // the one given to CDComponent.init.
            CDHttpRequest.getApiService(BookApi::class.java).getBookInfo(CDHttpRequest.createRequestBody(mapOf("BookId" to 7)))
        }
    }

    @Test
    fun statusCode10000GivesTheResponseObjectAndTheNewSession() {
        server.enqueue(MockResponse().setBody("""{"StatusCode":10000,"Description":"","ResponseObject":{"BookId":7,"BookName":"Night Rain"},"St":"session-2"}"""))

        val result = getBookInfo()

        assertEquals(Book(7, "Night Rain"), (result as RequestResult.Success).value)
        assertEquals("session-2", CDId.userSession)
        // Confirms that the @POST route was appended to the server root.
        assertEquals("/c3/v1/book/getBookInfo", server.takeRequest().path)
    }

    @Test
    fun anotherStatusCodeGivesCDHttpExceptionWithTheDescription() {
        server.enqueue(MockResponse().setBody("""{"StatusCode":10010,"Description":"Book not found","ResponseObject":null}"""))

        val exception = (getBookInfo() as RequestResult.Error).exception as CDHttpException

        assertEquals(10010, exception.errorCode)
        assertEquals("Book not found", exception.message)
    }
}
