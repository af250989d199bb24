package com.tormelin.ereader.readerengine.page

class TxtChapter(val index: Int) {
    var pageSize: Int = 0
    var title: String = ""
    val lines = ArrayList<String>()
    val txtLines = ArrayList<TxtLine>()
    var info: ChapterEndAdHolder? = null
    var payHintPage: PayHintPage? = null

    /**
     * Only true when both the ad view and the loaded native ad are set, so a holder whose ad
     * failed to load reports no info.
     */
    fun hasInfo(): Boolean {
        return info?.adView != null && info?.adView != null && info?.nativeAd != null
    }

    /**
     * Lines are joined with no separator, so any line breaks must already be inside the line
     * strings.
     */
    fun getText(): String {
        val builder = StringBuilder()
        for (line in lines) {
            builder.append(line)
        }

        return builder.toString()
    }

    fun getLineCount(): Int {
        return lines.size
    }

    /**
     * Throws for a position outside zero to getLineCount() minus one.
     */
    fun lineAt(position: Int): String {
        return lines[position]
    }

    fun addTxtLines(txtLines: List<TxtLine>) {
        this.txtLines.addAll(txtLines)
    }

    fun addLines(lines: List<String>) {
        this.lines.addAll(lines)
    }
}
