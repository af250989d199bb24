/*
 * A line built by appending ShowChar entries, whose text is rebuilt from them on every read.
 */
package com.tormelin.ereader.readerengine.page

open class TxtLine {
    val showChars = ArrayList<ShowChar>()

    val text: String
        get() {
            var data = ""
            if (showChars.isNotEmpty()) {
                for (showChar in showChars) {
                    // Joined in insertion order, so an empty list gives an empty string.
                    data += showChar.data
                }
            }
            return data
        }

    fun addShowChar(showChar: ShowChar) {
        showChars.add(showChar)
    }

    override fun toString(): String {
        return "TxtLine [Linedata=$text]"
    }
}
