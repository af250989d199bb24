/*
 * A BaseDialog whose content view is the base_simple_progress_view layout;
 * SimpleProgressDialogHelper creates and shows it.
 */
package com.tormelin.ereader.core.widget

import android.content.Context
import com.tormelin.ereader.core.R
import com.tormelin.ereader.core.base.BaseDialog

/**
 *描述：Loading dialog
 */
class SimpleProgressDialog(context: Context) : BaseDialog(context) {

    override fun getContentViewResId(): Int {
        return R.layout.base_simple_progress_view
    }

}
