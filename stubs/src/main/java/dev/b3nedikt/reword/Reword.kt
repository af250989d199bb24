// Stands for Reword (dev.b3nedikt.reword): re-applies the string (and other) resources named in an
// inflated view's XML attributes through the view's own resources, so that Restring's strings
// reach views inflated from layouts. Transformers say which view type and attributes they handle.
package dev.b3nedikt.reword

import android.util.AttributeSet
import android.view.View
import dev.b3nedikt.reword.transformer.AbstractViewTransformer
import dev.b3nedikt.reword.transformer.TextViewTransformer

object Reword {

    private val viewTransformers: MutableSet<AbstractViewTransformer<*>> = linkedSetOf(TextViewTransformer)

    @JvmStatic
    fun addViewTransformer(viewTransformer: AbstractViewTransformer<*>) {
        viewTransformers.add(viewTransformer)
    }

    /** Hands each matching transformer the resource ids of its attributes found in [attrs]. */
    @JvmStatic
    fun reword(view: View, attrs: AttributeSet) {
        for (transformer in viewTransformers) {
            if (!transformer.viewType.isInstance(view)) continue
            val resIds = HashMap<String, Int>()
            for (i in 0 until attrs.attributeCount) {
                val name = attrs.getAttributeName(i)
                if (name in transformer.supportedAttributes && attrs.getAttributeValue(i)?.startsWith("@") == true) {
                    val resId = attrs.getAttributeResourceValue(i, 0)
                    if (resId != 0) resIds[name] = resId
                }
            }
            if (resIds.isNotEmpty()) {
                @Suppress("UNCHECKED_CAST")
                (transformer as AbstractViewTransformer<View>).transform(view, resIds)
            }
        }
    }
}
