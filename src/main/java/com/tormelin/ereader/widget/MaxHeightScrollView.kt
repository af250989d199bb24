/*
 * Caps the height of a NestedScrollView at a maxHeight attribute read from XML, and measures
 * normally when none is set.
 */
package com.tormelin.ereader.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.core.widget.NestedScrollView
import com.tormelin.app.ereader.R

class MaxHeightScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet,
    defStyleAttr: Int = 0,
) :
    NestedScrollView(context, attrs, defStyleAttr) {
    private var viewCache: MutableMap<Int, View> = mutableMapOf()
    /**
     * -1 means no cap; it is also the fallback when the attribute is absent.
     */
    private var maxHeight = -1

    init {
        context.obtainStyledAttributes(attrs, R.styleable.MaxHeightScrollView)
            .apply {
                maxHeight = this.getDimensionPixelSize(0, -1)
            }
            .recycle()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (maxHeight == -1) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        } else {
            // AT_MOST lets short content stay short. With maxHeight 300px, 120px of content
            // measures 120px, while 800px of content is held to 300px and scrolls. The parent's
            // own height spec is not used.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST))
        }
    }

}
