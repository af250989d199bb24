/*
 * Pure string helpers that convert ASCII text to full-width characters and repeat a string.
 */
package com.tormelin.ereader.core.component.util

object FullWidthUtils {

    /**
     * 半角转全角
     */
    fun toFullWidth(input: String): String {
        val c = input.toCharArray()
        for (i in c.indices) {
            if (c[i].code == 32) { // 半角空格
                c[i] = 12288.toChar()
            } else {
                if (c[i].code >= 0x21 && c[i].code <= 0x7E) {
                    // Adding 0xFEE0 maps the range 0x21–0x7E onto 0xFF01–0xFF5E, so 'A' (0x41)
                    // becomes 0xFF21; all other characters stay unchanged.
                    c[i] = (c[i].code + 0xFEE0).toChar()
                }
            }
        }
        return String(c)
    }

    /**
     * String重复
     */
    fun repeat(str: String, count: Int): String {
        val sb = StringBuilder()
        // A count of zero or less gives an empty string.
        for (i in 0 until count) {
            sb.append(str)
        }
        return sb.toString()
    }
}
