/*
 * Drawable load callback that, once a resource is ready, asks the current read page view to
 * redraw; start and failure do nothing.
 */
package com.tormelin.ereader.readerengine.page

import android.graphics.drawable.Drawable
import com.jeremyliao.liveeventbus.LiveEventBus

internal class DrawableListener : DrawableLoader.DrawableCallback {

    override fun onLoadStarted(drawable: Drawable) {
    }

    override fun onResourceReady(drawable: Drawable) {
        // The new drawable is not passed along; the current read page view is expected to redraw
        // by itself.
        LiveEventBus.get<Unit>("invalidateCurrentReadPageView").post(Unit)
    }

    override fun onLoadFailed(drawable: Drawable) {

    }
}
