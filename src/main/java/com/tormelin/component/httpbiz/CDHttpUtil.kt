/*
 * Produces what a signed request header needs: the device's UTC offset in seconds, lower-case hex
 * MD5 and HMAC-SHA256 of UTF-8 text, and a map's Gson JSON text. Both digests pass through the
 * shared hex encoder.
 */
package com.tormelin.component.httpbiz

import com.google.gson.Gson
import java.security.MessageDigest
import java.util.TimeZone
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Helpers for the signed clientinfo header: the UTC offset, the body md5, the HMAC-SHA256 sign and
 * the header's JSON text.
 */
object CDHttpUtil {
    private val gson = Gson()

    // Offset of the device time zone from UTC right now, in seconds.
    fun getUTCOffset(): Int = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000

    // Lower-case hex md5 of the UTF-8 text.
    fun md5(text: String): String = hex(MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8)))

    // Lower-case hex HMAC-SHA256 of data, keyed with key (an empty key throws).
    fun hmacSha256(data: String, key: String): String {
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(key.toByteArray(Charsets.UTF_8), "HmacSHA256"))
        return hex(mac.doFinal(data.toByteArray(Charsets.UTF_8)))
    }

    fun toJsonStr(map: Map<*, *>): String = gson.toJson(map)

    /**
     * Each byte becomes two digits with its sign dropped, e.g. byte -1 gives "ff" and 10 gives
     * "0a".
     */
    private fun hex(bytes: ByteArray): String = bytes.joinToString("") { "%02x".format(it) }
}
