/*
 * DialogFragment counterpart of BottomDialog that sets the same style and sizes its window each
 * time it starts.
 */
package com.tormelin.ereader.core.widget

import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import com.tormelin.ereader.core.R
import com.tormelin.ereader.core.base.BaseNoTitleDialogFragment

/**
 * Dialog fragment in the BottomDialog style, full screen width and anchored to the bottom.
 */
abstract class BottomDialogFragment : BaseNoTitleDialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle only takes effect before the dialog is created, which is why it is called in
        // onCreate.
        setStyle(STYLE_NO_TITLE, R.style.BottomDialog)
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.let {
            it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            it.setGravity(Gravity.BOTTOM)
        }
    }
}
