/*
 * Builds one TextView per adapter position in a vertical LinearLayout inside the ScrollView and
 * tracks the choice in selectedTabPosition. setTabAdapter rebuilds all tabs and clears the choice
 * without notifying anyone; setTabSelected, from a tap or from code, restyles every tab and then
 * calls the listeners in the order they were added. Each selection asks the adapter for items
 * again, so it must still answer for the built positions.
 */
package com.tormelin.ereader.widget.verticaltablayout

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.tormelin.ereader.core.kt.dp

/**
 * A scrollable column of tabs built from a TabAdapter. Tapping a tab selects it: its title takes
 * the selected colour, its view the selected state (for the background selector), and the
 * listeners are told the position.
 */
class VerticalTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ScrollView(context, attrs) {

    fun interface OnTabSelectedListener {
        fun onTabSelected(position: Int)
    }

    private val container = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    private val listeners = ArrayList<OnTabSelectedListener>()
    private var adapter: TabAdapter? = null

    /**
     * -1 means no tab is selected, as after construction or after a new adapter.
     */
    var selectedTabPosition = -1
        private set

    init {
        // fillViewport stretches the container to at least the visible height when the tabs are
        // shorter.
        isFillViewport = true
        addView(container, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun addOnTabSelectedListener(listener: OnTabSelectedListener) {
        listeners.add(listener)
    }

    fun setTabAdapter(adapter: TabAdapter) {
        this.adapter = adapter
        container.removeAllViews()
        selectedTabPosition = -1
        for (i in 0 until adapter.getCount()) {
            val item = adapter.getItem(i)
            val tab = TextView(context).apply {
                text = item.title
                gravity = Gravity.CENTER
                setTextSize(TypedValue.COMPLEX_UNIT_SP, item.textSize.toFloat())
                setTextColor(item.normalColor)
                setPadding(8.dp, 16.dp, 8.dp, 16.dp)
                setBackgroundResource(adapter.getBackground(i))
                setOnClickListener { setTabSelected(i) }
            }
            container.addView(tab, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }
    }

    fun setTabSelected(position: Int) {
        // Before any adapter is set, or for a position outside the built tabs such as -1, nothing
        // changes and no listener is called.
        val adapter = adapter ?: return
        if (position !in 0 until container.childCount) return
        for (i in 0 until container.childCount) {
            // The cast holds because setTabAdapter adds only TextViews to the container.
            val tab = container.getChildAt(i) as TextView
            val item = adapter.getItem(i)
            tab.isSelected = i == position
            tab.setTextColor(if (i == position) item.selectedColor else item.normalColor)
        }
        selectedTabPosition = position
        // Listeners are called even when the position was already selected.
        listeners.forEach { it.onTabSelected(position) }
    }
}
