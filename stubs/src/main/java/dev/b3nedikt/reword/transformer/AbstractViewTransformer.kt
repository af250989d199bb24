// Stands for Reword's AbstractViewTransformer (dev.b3nedikt.reword.transformer): re-applies the
// resources of the named attributes to views of one type.
package dev.b3nedikt.reword.transformer

import android.view.View

abstract class AbstractViewTransformer<T : View> {
    /** Views of this type (or a subtype) are handed to [transform]. */
    abstract val viewType: Class<T>

    /** Attribute names as the inflated XML gives them, with or without the "android:" prefix. */
    abstract val supportedAttributes: Set<String>

    /** [attrs] maps each supported attribute found on the view to its resource id. */
    abstract fun transform(view: T, attrs: Map<String, Int>)
}
