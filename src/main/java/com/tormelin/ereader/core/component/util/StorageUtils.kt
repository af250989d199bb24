/*
 * Returns the absolute path of the device's primary shared storage directory.
 */
package com.tormelin.ereader.core.component.util

import android.os.Environment

object StorageUtils {
   fun getExternalStoragePath(): String {
       return Environment.getExternalStorageDirectory().absolutePath
   }

}
