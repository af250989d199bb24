/*
 * Thin Glide wrapper: one call loads a URL into an ImageView with optional placeholder and error
 * drawables, and the other downloads a URL to a cached File through a FutureTarget that must later
 * be released with clearRequest.
 */
package com.tormelin.ereader.core.util

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.FutureTarget
import java.io.File

object ImageLoader {
    fun loadToImageView(imageView: ImageView, url: String?, placeholder: Int = 0, error: Int = 0) {
        val request = Glide.with(imageView).load(url)
        // Glide builders return the same mutable options object, so calls whose result is dropped
        // still apply; 0 means no drawable.
        if (placeholder != 0) request.placeholder(placeholder)
        if (error != 0) request.error(error)
        // into cancels any earlier Glide request on the same view before starting this one.
        request.into(imageView)
    }

    /**
     * The caller must call get() off the main thread and pass the target to clearRequest when
     * done.
     */
    fun downloadFile(context: Context, url: String): FutureTarget<File> {
        return Glide.with(context).downloadOnly().load(url).submit()
    }

    fun clearRequest(context: Context, futureTarget: FutureTarget<*>) {
        Glide.with(context).clear(futureTarget)
    }
}
