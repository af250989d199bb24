/*
 * Only path strings are built here and no folder is created, so a writer must create it first;
 * getCacheDir returns the same as getCacheDirPath.
 */
package com.tormelin.component.customservice.util

import android.content.Context
import java.io.File

/**
 * The module's cache folder (camera photos, picked images); images under it are shown as pictures.
 */
object CacheDirHelper {

    fun getCacheDirPath(context: Context): String = context.cacheDir.absolutePath + File.separator + "cdc_cs"

    fun getCacheDir(context: Context): String = getCacheDirPath(context)

    fun getImageDir(context: Context): String = getCacheDirPath(context) + File.separator + "image"
}
