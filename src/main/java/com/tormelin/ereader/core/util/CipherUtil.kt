/*
 * Wraps Android Base64 and the MD5, SHA-256 and HMAC-SHA256 digests in calls that catch any
 * exception and return an empty String or empty ByteArray instead, so an empty result can mean
 * failure. Digests come back as lowercase hex with two characters per byte. HMAC builds its hex
 * with a nibble lookup table, and the others use a shift-to-unsigned loop. The object holds no
 * state.
 */
package com.tormelin.ereader.core.util

import android.util.Base64
import java.io.File
import java.io.FileInputStream
import java.security.MessageDigest
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object CipherUtil {

    /**
     * Base64.DEFAULT wraps output every 76 characters and ends it with a newline, so the result is
     * not a single-line token. An unknown charsetName makes charset() throw, which yields an empty
     * string.
     */
    fun base64EncodeToString(input: String, charsetName: String = "UTF-8"): String =
        try {
            android.util.Base64.encodeToString(
                input.toByteArray(charset(charsetName)),
                Base64.DEFAULT
            )
        } catch (ex: Exception) {
            ex.printStackTrace()
            String()
        }

    fun base64EncodeToByteArray(input: String, charsetName: String = "UTF-8"): ByteArray =
        try {
            android.util.Base64.encode(
                input.toByteArray(charset(charsetName)),
                Base64.DEFAULT
            )
        } catch (ex: Exception) {
            ex.printStackTrace()
            ByteArray(0)
        }

    /**
     * Malformed Base64 makes decode throw IllegalArgumentException, which is returned here as an
     * empty array without logging.
     */
    fun base64DecodeToByteArray(input: String): ByteArray =
        try {
            Base64.decode((input), Base64.DEFAULT)
        } catch (ex: Exception) {
            ByteArray(0)
        }

    fun base64DecodeToString(input: String, charsetName: String = "UTF-8"): String =
        try {
            // A decode failure already arrives as an empty array, so it also ends as an empty
            // string.
            String(base64DecodeToByteArray(input), charset(charsetName))
        } catch (ex: Exception) {
            String()
        }

    fun base64EncodeToByteArray(bytes: ByteArray): ByteArray = try {
        Base64.encode(bytes, Base64.DEFAULT)
    } catch (ex: Exception) {
        ex.printStackTrace()
        ByteArray(0)
    }

    fun base64EncodeToString(bytes: ByteArray): String = try {
        Base64.encodeToString(bytes, Base64.DEFAULT)
    } catch (ex: Exception) {
        ex.printStackTrace()
        String()
    }

    fun md5(input: String): String =
        try {
            val mdInst = MessageDigest.getInstance("MD5")
            val md = mdInst.digest(input.toByteArray())
            val strBuf = StringBuilder()
            for (b in md) {
                // Bytes are signed, so 0xFF gives -1, and adding 256 turns it into 255 ("ff").
                // Values under 16 get a leading zero, so 0x0A prints "0a" and a successful MD5 is
                // 32 characters.
                var i = b.toInt()
                if (i < 0)
                    i += 256
                if (i < 16)
                    strBuf.append("0")
                strBuf.append(Integer.toHexString(i))
            }
            strBuf.toString()
        } catch (ex: Exception) {
            ex.printStackTrace()
            String()
        }

    fun sha256(input: String): String =
        try {
            val mdInst = MessageDigest.getInstance("SHA-256")
            // The same hex loop as md5 gives 64 characters for the 32-byte SHA-256 digest.
            val md = mdInst.digest(input.toByteArray())
            val strBuf = StringBuilder()
            for (b in md) {
                var i = b.toInt()
                if (i < 0)
                    i += 256
                if (i < 16)
                    strBuf.append("0")
                strBuf.append(Integer.toHexString(i))
            }
            strBuf.toString()
        } catch (ex: Exception) {
            ex.printStackTrace()
            String()
        }

    /**
     * Takes characters 8 through 23 of the 32-character hex MD5, which are digest bytes 4 to 11.
     */
    fun md5By16(input: String): String? = md5(input)?.substring(8, 24)

    fun md5(bytes: ByteArray): String =
        try {
            val mdInst = MessageDigest.getInstance("MD5")
            val md = mdInst.digest(bytes)
            val strBuf = StringBuilder()
            for (b in md) {
                var i = b.toInt()
                if (i < 0)
                    i += 256
                if (i < 16)
                    strBuf.append("0")
                strBuf.append(Integer.toHexString(i))
            }
            strBuf.toString()
        } catch (ex: Exception) {
            ex.printStackTrace()
            String()
        }

    fun md5File(file: File): String =
        try {
            // A missing path or a directory is not a file, so it gives an empty string without
            // reading.
            if (!file.isFile) {
                String()
            } else {
                val digest = MessageDigest.getInstance("MD5")
                var len: Int
                val buffer = ByteArray(1024)
                val input = FileInputStream(file)
                while (true) {
                    // Feeds only the len bytes actually read, so a short last chunk does not hash
                    // stale buffer contents. A return of -1 marks end of stream.
                    len = input.read(buffer, 0, 1024)
                    if (len == -1)
                        break
                    digest.update(buffer, 0, len)
                }
                input.close()
                val md = digest.digest()
                val strBuf = StringBuilder()
                for (b in md) {
                    var i = b.toInt()
                    if (i < 0)
                        i += 256
                    if (i < 16)
                        strBuf.append("0")
                    strBuf.append(Integer.toHexString(i))
                }
                strBuf.toString()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            String()
        }

    fun hmacSha256(input: String, key: String): String =
        try {
            // The key string's UTF-8 bytes are the raw HMAC key.
            val signingKey = SecretKeySpec(key.toByteArray(charset("UTF-8")), "HmacSHA256")
            val mac = Mac.getInstance("HmacSHA256")
            mac.init(signingKey)
            val rawHmac = mac.doFinal(input.toByteArray(charset("UTF-8")))
            val hexArray = charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f')
            val hexChars = CharArray(rawHmac.size * 2)
            for (j in rawHmac.indices) {
                // Masking with 0xFF makes the byte unsigned. ushr(4) then picks the high nibble
                // and and 0x0F the low one, so 0xAB becomes 'a' then 'b'.
                val v = rawHmac[j].toInt() and 0xFF
                hexChars[j * 2] = hexArray[v.ushr(4)]
                hexChars[j * 2 + 1] = hexArray[v and 0x0F]
            }
            hexChars.concatToString()
        } catch (ex: Exception) {
            ex.printStackTrace()
            String()
        }
}
