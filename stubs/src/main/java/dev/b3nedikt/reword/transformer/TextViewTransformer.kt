// Part of the Reword replacement (dev.b3nedikt.reword.transformer): sets a TextView's text and hint
// again from its resources, which in a Restring-wrapped context serve the repository's strings.
package dev.b3nedikt.reword.transformer

import android.widget.TextView

internal object TextViewTransformer : AbstractViewTransformer<TextView>() {
    override val viewType = TextView::class.java

    override val supportedAttributes = setOf("text", "android:text", "hint", "android:hint")

    override fun transform(view: TextView, attrs: Map<String, Int>) {
        attrs.forEach { (attr, resId) ->
            when (attr) {
                "text", "android:text" -> view.text = view.resources.getText(resId)
                "hint", "android:hint" -> view.hint = view.resources.getText(resId)
            }
        }
    }
}
