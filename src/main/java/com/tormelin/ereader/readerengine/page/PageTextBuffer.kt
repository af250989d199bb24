/*
 * Holds one page's text as line strings and TxtLine objects in two lists that are only ever
 * appended to. The offset is fixed at construction.
 */
package com.tormelin.ereader.readerengine.page

class PageTextBuffer {

    var chapter: ChapterInfo? = null
    var pageIndex = 0
    var text = ""
    val lineStrList: ArrayList<String> = ArrayList()
    val txtLineList: ArrayList<TxtLine> = ArrayList()
    /**
     * Counts only string lines. txtLineList can differ in size.
     */
    val lineCount get() = lineStrList.size
    val offset: Int

    constructor(offset: Int) {
        this.offset = offset
    }

    fun joinLineStrings(): String {
        return StringBuilder().apply {
            // Lines are joined with no separator.
            for (i in 0 until lineStrList.size) {
                append(lineStrList[i])
            }
        }.toString()
    }

    fun getLineString(lineIndex: Int): String {
        // Throws outside 0 until lineCount.
        return lineStrList[lineIndex]
    }

    fun addLineStrings(newLineStrList: List<String>) {
        lineStrList.addAll(newLineStrList)
    }

    fun addTxtLines(newTxtLineList: List<TxtLine>) {
        txtLineList.addAll(newTxtLineList)
    }
}
