/*
 * Glide module, found through the annotation, that sends Glide's URL loading through OkHttp and
 * lowers default bitmap quality on older Android. registerComponents swaps the
 * GlideUrl-to-InputStream loader, and applyOptions sets request defaults while Glide is being
 * built.
 */
package com.tormelin.ereader

import android.content.Context
import android.os.Build

import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.request.RequestOptions

import java.io.InputStream

import okhttp3.OkHttpClient

@GlideModule
class CDAppGlideModule : AppGlideModule() {
    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        // Client built with OkHttp defaults only, so no cache or timeout is set here.
        val okHttpClient: OkHttpClient = OkHttpClient.Builder()
            .build()
        registry.replace(
            GlideUrl::class.java,
            InputStream::class.java,
            OkHttpUrlLoader.Factory(okHttpClient)
        )
    }

    override fun applyOptions(context: Context, builder: GlideBuilder) {
        // Below Android O, decoding prefers RGB_565, which uses two bytes per pixel instead of
        // four and drops alpha.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            builder.setDefaultRequestOptions(RequestOptions().format(DecodeFormat.PREFER_RGB_565))
        }
    }
}
