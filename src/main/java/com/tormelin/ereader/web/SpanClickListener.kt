package com.tormelin.ereader.web

import android.view.View

/** 富文本点击Span */
interface SpanClickListener {
    /** 点击Span */
    fun onSpanClick(view: View?, id: Int)
}
