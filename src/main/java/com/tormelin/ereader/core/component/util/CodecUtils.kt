/*
 * Converts strings and bytes to and from Base64 without line breaks, and computes MD5 digests of
 * strings or file contents as 32-character lowercase hex. Every function catches exceptions and
 * returns an empty string or array, so an empty result can mean either failure or empty input.
 */
package com.tormelin.ereader.core.component.util

import android.util.Base64
import java.io.File
import java.io.FileInputStream
import java.security.MessageDigest

object CodecUtils {
    fun encodeBase64(str: String): String {
        return try{ Base64.encodeToString(str.toByteArray(), Base64.NO_WRAP) }catch (e: Exception){e.printStackTrace(); ""}

    }
    fun encodeBase64(bytes: ByteArray): String {
        return try{ Base64.encodeToString(bytes, Base64.NO_WRAP) }catch (e: Exception){e.printStackTrace(); ""}

    }

    fun decodeBase64(str: String): ByteArray {
        return try{ Base64.decode(str, Base64.NO_WRAP) }catch (_: Exception){byteArrayOf()}
    }

    fun decodeBase64ToString(str: String): String {
        return try {
            // A bad input already decodes to an empty array, so this returns "". The bytes become
            // text in the platform default charset.
            String(decodeBase64(str))
        }catch (_: Exception){""}
    }

    fun md5(str: String): String {
        return try {
            val digest = MessageDigest.getInstance("MD5").digest(str.toByteArray())
            val builder = StringBuilder()
            for (b in digest) {
                // Masking turns a negative byte such as -1 into 255. Values below 16 get a leading
                // zero, so 0x0A becomes "0a" and each byte stays two characters.
                var hex = b.toInt() and 0xFF
                if (hex < 0x10) builder.append(0)
                builder.append(Integer.toHexString(hex))
            }
            builder.toString()
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    fun md5File(file: File): String {
        try {
            // Directories and missing paths give "" without reading anything.
            if (!file.isFile) return ""
            val digest = MessageDigest.getInstance("MD5")
            val buf = ByteArray(1024)
            val fis = FileInputStream(file)
            var len: Int
            // Each chunk of up to 1024 bytes is read, and only the len bytes actually read are fed
            // to the digest.
            while (fis.read(buf, 0, buf.size).also { len = it } != -1) {
                digest.update(buf, 0, len)
            }
            fis.close()
            val digestBytes = digest.digest()
            val builder = StringBuilder()
            for (b in digestBytes) {
                var hex = b.toInt() and 0xFF
                if (hex < 0x10) builder.append(0)
                builder.append(Integer.toHexString(hex))
            }
            return builder.toString()
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }
    }
}
