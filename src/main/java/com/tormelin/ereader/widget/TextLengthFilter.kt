/*
 * An InputFilter that caps the total text length at maxLength, counting every char as one, and
 * trims the end of inserted text that would go past it. filter adds the new text's length to the
 * length of the part of dest it does not replace. If the sum is too long, findCutIndex walks back
 * from the end of the source to find where to cut.
 */
package com.tormelin.ereader.widget

import android.text.InputFilter
import android.text.Spanned

class TextLengthFilter(
    /**
     * 输入框内所有文本的最大长度（超过将截断）。
     *
     */
    private val maxLength: Int,
    /**
     * 输入文本长度超出maxLength时的事件监听器。
     */
    private val listener: OnLengthExceededListener?) : InputFilter {
    interface OnLengthExceededListener {
        fun onLengthExceeded()
    }

    override fun filter(source: CharSequence?,
                        start: Int,
                        end: Int,
                        dest: Spanned?,
                        dstart: Int,
                        dend: Int): CharSequence {
        if (source == null || source.isEmpty()) return ""

        var result: CharSequence = source
        val srcLen = getTextLength(source)
        val oldLen = getLengthOutsideRange(dest!!, dstart, dend)
        // E.g. maxLength 10, a dest of 8 chars and "xyz" inserted at the end: 3 + 8 - 10 = 1 char
        // too many, so findCutIndex returns 2 and "xy" is kept.
        val unmatched = srcLen + oldLen - maxLength
        if (unmatched > 0) { // 如果超出最大长度
            val cutIndex = findCutIndex(source, 0, source.length, unmatched) // 确定截取位置。
            listener?.onLengthExceeded() // 通知超过了最大长度
            // A cut index of 0 means none of the source fits, so it is replaced with an empty
            // string.
            if (cutIndex > 0) {
                result = source.subSequence(0, cutIndex)
            } else {
                result = ""
            }
        }
        return result
    }

    /**
     * 计算字符串的长度。每个字符占1个长度。
     */
    private fun getTextLength(text: CharSequence?): Int {
        if (text == null || text.isEmpty()) return 0
        var length = 0
        for (i in text.indices) {
            val ch = text[i]
            length += getCharWidth(ch)
        }
        return length
    }

    /**
     * 计算字符串的长度。每个字符占1个长度。
     *
     * @param start 不计算[start, end)范围内的文本。
     */
    private fun getLengthOutsideRange(text: CharSequence, start: Int, end: Int): Int {
        var length = 0
        for (i in text.indices) {
            val ch = text[i]
            // A collapsed range (start == end) is an insertion and excludes nothing.
            if (start != end && start <= i && end > i) // 被替换的范围不计算
                continue

            length += getCharWidth(ch)
        }
        return length
    }

    /**
     * 从末尾向前去掉lengthToCut长度，返回保留部分的结束位置索引（不包含），或者0。
     */
    private fun findCutIndex(text: CharSequence?,
                             start: Int,
                             end: Int,
                             lengthToCut: Int): Int {
        var length: Int = lengthToCut
        for (i in end - 1 downTo start) {
            val ch = text!![i]
            length -= getCharWidth(ch)
            if (length <= 0) {
                // If the cut falls on the low half of a surrogate pair, the high half is cut too,
                // so no lone surrogate is kept.
                return if (i > start && ch.isLowSurrogate() && text[i - 1].isHighSurrogate()) i - 1 else i
            }
        }
        return 0
    }

    // 每个字符都按1个长度计算
    private fun getCharWidth(ch: Char): Int {
        // A surrogate pair therefore counts as 2.
        return 1
    }
}
