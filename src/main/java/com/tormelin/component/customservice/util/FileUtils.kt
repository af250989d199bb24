/*
 * A file uri gives its path directly. Any other uri is queried for the media-store DATA column,
 * first row only, with use closing the cursor; a null cursor or no row gives null.
 */
package com.tormelin.component.customservice.util

import android.content.Context
import android.net.Uri
import android.provider.MediaStore

object FileUtils {

    /**
     * The file path behind a file or media-store uri, or null when none can be read.
     */
    fun getPathFromUri(context: Context, uri: Uri): String? {
        if (uri.scheme == "file") return uri.path
        return context.contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)?.use {
            if (it.moveToFirst()) it.getString(it.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)) else null
        }
    }
}
