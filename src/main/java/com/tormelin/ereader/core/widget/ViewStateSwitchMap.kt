/*
 * A dialog whose content is the base_simple_progress_view layout, supplied through BaseDialog's
 * getLayoutId override.
 */
package com.tormelin.ereader.core.widget

import android.content.Context
import com.tormelin.ereader.core.R
import com.tormelin.ereader.core.base.BaseDialog

class ViewStateSwitchMap(context: Context): BaseDialog(context) {

    override fun getLayoutId(): Int {
        return R.layout.base_simple_progress_view
    }

}
