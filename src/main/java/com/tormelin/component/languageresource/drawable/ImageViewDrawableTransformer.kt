/*
 * A Reword view transformer for ImageViews. It reads the resource IDs that inflation recorded for
 * src and background and reloads each drawable through the view's own resources, so a wrapped
 * Resources can supply locale-specific images.
 */
package com.tormelin.component.languageresource.drawable

import android.graphics.drawable.Drawable
import android.widget.ImageView
import dev.b3nedikt.reword.transformer.AbstractViewTransformer

object ImageViewDrawableTransformer : AbstractViewTransformer<ImageView>() {

    private const val ATTRIBUTE_ANDROID_SRC = "android:src"
    private const val ATTRIBUTE_SRC = "src"
    private const val ATTRIBUTE_ANDROID_BACKGROUND = "android:background"
    private const val ATTRIBUTE_BACKGROUND = "background"

    override val viewType = ImageView::class.java
    /**
     * Both the prefixed and unprefixed attribute names are accepted, and each maps to the same
     * setter.
     */
    override val supportedAttributes =
        setOf(ATTRIBUTE_SRC, ATTRIBUTE_ANDROID_SRC, ATTRIBUTE_BACKGROUND, ATTRIBUTE_ANDROID_BACKGROUND)

    override fun transform(view: ImageView, attrs: Map<String, Int>) {
        attrs.forEach { (attr, resId) ->
            when (attr) {
                ATTRIBUTE_SRC, ATTRIBUTE_ANDROID_SRC -> view.updateDrawable(resId, view::setImageDrawable)
                ATTRIBUTE_BACKGROUND, ATTRIBUTE_ANDROID_BACKGROUND -> view.updateDrawable(resId, view::setBackground)
            }
        }
    }

    /**
     * Resolves the ID through view.resources, which reflects whatever wrapping the view's context
     * carries; no theme is passed.
     */
    private fun ImageView.updateDrawable(resId: Int, update: (Drawable) -> Unit) =
        update(resources.getDrawable(resId))
}
