package com.tormelin.ereader.readerengine.page

class TxtChapter(val index: Int) {
    var payHintPage: PayHintPage? = null
}
