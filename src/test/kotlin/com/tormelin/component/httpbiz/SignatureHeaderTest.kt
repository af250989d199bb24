/*
 * Verifies the clientinfo header that CDHttpRequest adds to an annotated Retrofit POST. The header
 * is JSON that carries the user id and a sign field. The test sends one request to a MockWebServer
 * and then rebuilds the signature itself. It takes every other header field plus the MD5 of the
 * body, sorts them by key ignoring case, and joins them as key=value pairs with &. It then applies
 * HMAC-SHA256 keyed with the app key and compares the result in lowercase hex.
 */
package com.tormelin.component.httpbiz

import com.google.gson.JsonParser
import com.tormelin.component.core.CDComponent
import com.tormelin.component.core.CDComponentConfigs
import com.tormelin.ereader.core.business.CDConstants
import java.net.InetAddress
import java.security.MessageDigest
import java.util.TreeMap
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlinx.coroutines.runBlocking
import okhttp3.RequestBody
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.http.Body
import retrofit2.http.POST

@RunWith(RobolectricTestRunner::class)
class SignatureHeaderTest {
    interface ShelfApi {
        @POST("c3/v1/bookshelf/addBook")
        @CDResponseAnnotation
        suspend fun addBook(@Body body: RequestBody): CDHttpRespData<Any?>
    }

    private val server = MockWebServer()

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun clientinfoSignIsHmacOfSortedFieldsAndBodyMd5() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        CDConstants.init(app)
        CDComponent.init(app, CDComponentConfigs().setAppKey(CDConstants.APP_KEY).setUserId("42").setHttpBaseUrl(CDConstants.BASE_URL), false)
        // A success-shaped envelope lets the suspend call complete, so the recorded request can be
        // taken and inspected afterwards.
        server.enqueue(MockResponse().setBody("""{"StatusCode":10000,"Description":"","ResponseObject":null}"""))
        server.start(InetAddress.getLoopbackAddress(), 0)

        CDHttpRequest.getApiService(ShelfApi::class.java, server.url("/").toString())
            .addBook(CDHttpRequest.createRequestBody(mapOf("BookId" to 7)))

        val request = server.takeRequest()
        val body = request.body.readUtf8()
        assertEquals("""{"BookId":7}""", body)
        val clientInfo = JsonParser.parseString(request.getHeader("clientinfo")).asJsonObject
        assertEquals("42", clientInfo["userid"].asString)
        // sign is taken out before the fields are collected, because it is computed over the other
        // fields and cannot include itself.
        val sign = clientInfo.remove("sign").asString
        // CASE_INSENSITIVE_ORDER sorts keys as if they were all lowercase. Two keys that differ
        // only in case would collapse into one entry.
        val fields = TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER)
        clientInfo.entrySet().forEach { (key, value) -> fields[key] = value.asString }
        // The body enters the signed set only as its MD5 under the key body. The exact bytes sent,
        // here {"BookId":7}, must therefore be the bytes that were hashed.
        fields["body"] = hex(MessageDigest.getInstance("MD5").digest(body.toByteArray()))
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(CDConstants.APP_KEY.toByteArray(), "HmacSHA256")) }
        val signed = fields.entries.joinToString("&") { "${it.key}=${it.value}" }
        assertEquals(hex(mac.doFinal(signed.toByteArray())), sign)
    }

    /**
     * Gives two lowercase hex digits per byte; for example, a byte of -1 formats as ff.
     */
    private fun hex(bytes: ByteArray) = bytes.joinToString("") { "%02x".format(it) }
}
