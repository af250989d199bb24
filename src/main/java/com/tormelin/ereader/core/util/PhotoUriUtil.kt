/*
 * Turns a URI from a picker into a file path. File URIs give their path directly, document URIs
 * are decoded by provider authority, and other content URIs are queried for MediaStore's data
 * column through getDataColumn. Anything it cannot map yields null rather than an error.
 */
package com.tormelin.ereader.core.util

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore

object PhotoUriUtil {

    /**
     * The file path behind a picked picture's URI (file, media or documents provider), or null
     * when it cannot be resolved.
     */
    @Suppress("DEPRECATION")
    fun getPath(context: Context, uri: Uri): String? {
        if ("file".equals(uri.scheme, ignoreCase = true)) return uri.path
        if (DocumentsContract.isDocumentUri(context, uri)) {
            val docId = DocumentsContract.getDocumentId(uri)
            // A document id such as "primary:DCIM/a.jpg" splits into a volume or type before the
            // colon and a path or row id after it.
            val parts = docId.split(":")
            when (uri.authority) {
                "com.android.externalstorage.documents" ->
                    if ("primary".equals(parts[0], ignoreCase = true) && parts.size > 1) {
                        // Only the primary volume is built into a path; ids on other volumes reach
                        // the null below.
                        return Environment.getExternalStorageDirectory().toString() + "/" + parts[1]
                    }
                "com.android.providers.downloads.documents" -> {
                    // The whole downloads document id must parse as a number; otherwise there is
                    // no row to query.
                    val id = docId.toLongOrNull() ?: return null
                    val contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), id)
                    return getDataColumn(context, contentUri, null, null)
                }
                "com.android.providers.media.documents" -> {
                    if (parts.size < 2) return null
                    // For "image:42", this picks the images table and queries it with _id 42; an
                    // unknown type gives null.
                    val contentUri = when (parts[0]) {
                        "image" -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        "video" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        "audio" -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        else -> return null
                    }
                    return getDataColumn(context, contentUri, "_id=?", arrayOf(parts[1]))
                }
            }
            return null
        }
        if ("content".equals(uri.scheme, ignoreCase = true)) return getDataColumn(context, uri, null, null)
        return null
    }

    @Suppress("DEPRECATION")
    private fun getDataColumn(context: Context, uri: Uri, selection: String?, selectionArgs: Array<String>?): String? {
        return try {
            // Any query error, including a missing data column, is caught and logged and gives
            // null.
            context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), selection, selectionArgs, null)?.use {
                if (it.moveToFirst()) it.getString(it.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)) else null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
