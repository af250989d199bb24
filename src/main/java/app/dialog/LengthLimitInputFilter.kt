/*
 * Caps an edit's text at maxLength characters by trimming the tail of incoming text that would
 * overflow, and notifies an optional listener when it does. Each character counts as one through
 * charLength.
 */
package app.dialog

import android.text.InputFilter
import android.text.Spanned

class LengthLimitInputFilter(
    val maxLength: Int,
    val listener: OnTrimListener?
) : InputFilter {
    override fun filter(
        source: CharSequence?,
        start: Int,
        end: Int,
        dest: Spanned,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        if (source.isNullOrEmpty()) return ""

        // Example: maxLength is 10, dest holds 8 characters with nothing replaced, and source is 3
        // characters. Remaining is 10 - 8 - 3 = -1, findTrimEnd returns 2, and only the first two
        // characters are kept. The whole source is measured, not only start to end.
        val remainingLength = maxLength - lengthExcludingRange(dest, dstart, dend) - totalLength(source)
        if (remainingLength < 0) {
            // Cut the end of the input so the result stays within maxLength
            val newEnd = findTrimEnd(source, 0, source.length, -remainingLength)

            listener?.onTrimmed()

            // A cut index of 0 means the overflow covers the whole source, so nothing is inserted.
            // The listener has already been told either way.
            return if (newEnd > 0) {
                source.subSequence(0, newEnd)
            } else {
                ""
            }
        }

        return source
    }

    fun charLength(char: Char): Int = 1

    fun totalLength(string: CharSequence?): Int {
        if (string.isNullOrEmpty()) return 0
        var len = 0
        for (char in string) {
            len += charLength(char)
        }
        return len
    }

    // Walks back from end until trimLength is covered and returns the cut index, or 0
    fun findTrimEnd(string: CharSequence, start: Int, end: Int, trimLength: Int): Int {
        var currentTrimLength = 0
        for (i in end - 1 downTo start) {
            currentTrimLength += charLength(string[i])
            if (currentTrimLength >= trimLength) {
                return i
            }
        }
        return 0
    }

    // Length of the text outside the replaced range [start, end)
    fun lengthExcludingRange(string: CharSequence, start: Int, end: Int): Int {
        var len = 0
        for (i in string.indices) {
            if (start == end || i < start || i >= end) {
                len += charLength(string[i])
            }
        }
        return len
    }

    interface OnTrimListener {
        fun onTrimmed()
    }
}
