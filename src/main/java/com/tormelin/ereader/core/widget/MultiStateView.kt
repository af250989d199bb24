/*
 * FrameLayout that keeps one registered child per state and toggles visibility so only the current
 * state's child shows.
 */
package com.tormelin.ereader.core.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

/**
 * Shows one view per state (loading, content, empty, error) and hides the others. Views are
 * registered with setViewForState; a state without a view shows nothing.
 */
class MultiStateView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    enum class ViewState { LOADING, CONTENT, EMPTY, ERROR }

    private val stateViews = HashMap<ViewState, View>()

    var viewState: ViewState = ViewState.CONTENT
        set(value) {
            field = value
            // Only registered views are touched; other children keep their visibility.
            stateViews.forEach { (state, view) -> view.visibility = if (state == value) View.VISIBLE else View.GONE }
        }

    fun setViewForState(view: View, state: ViewState) {
        // Registering a second view for a state removes the first one from the layout.
        stateViews[state]?.let { removeView(it) }
        stateViews[state] = view
        // A view that already has a parent, such as a child declared in this layout, is not added
        // again.
        if (view.parent == null) addView(view)
        view.visibility = if (state == viewState) View.VISIBLE else View.GONE
    }

}
