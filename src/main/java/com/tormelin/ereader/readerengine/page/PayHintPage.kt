/*
 * A line that holds an optional pay-hint view and adds nothing else to TxtLine.
 */
package com.tormelin.ereader.readerengine.page

class PayHintPage : TxtLine() {
    var payHintView: ReadPagePayHintView? = null
}
