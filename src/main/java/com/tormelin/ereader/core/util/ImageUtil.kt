/*
 * Image helpers on top of the Android framework: tinting a drawable resource, decoding a file or
 * asset at a reduced size, and mapping between MediaStore image URIs and file paths. Both decoders
 * make two passes, first reading only the bounds so calculateInSampleSize can pick a power-of-two
 * sample, then decoding with it. The URI helpers query MediaStore's data column and catch every
 * exception, logging it and returning null.
 */
package com.tormelin.ereader.core.util

import android.content.ContentValues
import android.content.Context
import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.net.Uri
import android.provider.MediaStore
import androidx.core.content.ContextCompat

object ImageUtil {

    /**
     * The drawable tinted with color; mutated first so other users of the resource keep theirs.
     */
    fun getColorFilterDrawable(context: Context, color: Int, drawableResId: Int): Drawable? {
        val drawable = ContextCompat.getDrawable(context, drawableResId)?.mutate() ?: return null
        // SRC_IN keeps the drawable's alpha shape and paints every visible pixel in color.
        drawable.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
        return drawable
    }

    fun getBitmapWithSample(path: String, reqWidth: Int, reqHeight: Int): Bitmap? {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // With inJustDecodeBounds set, this call returns no bitmap and only fills outWidth and
        // outHeight.
        BitmapFactory.decodeFile(path, options)
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight)
        // This must be cleared, or the second decode would also return only the bounds.
        options.inJustDecodeBounds = false
        return BitmapFactory.decodeFile(path, options)
    }

    fun getAssetsBitmapWithSample(assets: AssetManager, fileName: String, reqWidth: Int, reqHeight: Int): Bitmap? {
        return try {
            val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            // The bounds pass uses up the stream, so the asset is opened again for the real
            // decode.
            assets.open(fileName).use { BitmapFactory.decodeStream(it, null, options) }
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight)
            options.inJustDecodeBounds = false
            assets.open(fileName).use { BitmapFactory.decodeStream(it, null, options) }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Largest power of two that keeps both decoded sides at least the requested size.
     */
    private fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        var inSampleSize = 1
        if (reqWidth <= 0 || reqHeight <= 0) return inSampleSize
        // Example: a 4000x3000 image requested at 1000x1000 doubles to 2, then stops because
        // 3000/4 is 750. A failed bounds pass leaves outWidth at zero or below, so the result
        // stays 1.
        while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2
        }
        return inSampleSize
    }

    /**
     * The file path MediaStore holds for an image URI, or null when it has none.
     */
    @Suppress("DEPRECATION")
    fun convertImageUriToPath(context: Context, uri: Uri): String? {
        return try {
            // Only the first row's data column is read; a null cursor, an empty result or a
            // missing column ends in null.
            context.contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)?.use {
                if (it.moveToFirst()) it.getString(it.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)) else null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * The MediaStore content URI of the image at path, registering the file when it is not known
     * yet.
     */
    @Suppress("DEPRECATION")
    fun convertImagePathToUri(context: Context, path: String): Uri? {
        return try {
            val resolver = context.contentResolver
            resolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Images.Media._ID),
                MediaStore.Images.Media.DATA + "=?", arrayOf(path), null
            )?.use {
                if (it.moveToFirst()) {
                    val id = it.getLong(it.getColumnIndexOrThrow(MediaStore.Images.Media._ID))
                    // This return leaves convertImagePathToUri from inside use, which still closes
                    // the cursor first.
                    return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id.toString())
                }
            }
            val values = ContentValues().apply { put(MediaStore.Images.Media.DATA, path) }
            // A path with no row gets a new row holding only its data column, so a second call
            // finds it by query instead.
            resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
