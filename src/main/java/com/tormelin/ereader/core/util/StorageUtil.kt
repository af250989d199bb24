/*
 * Gathers path lookups for the app's private and shared directories, free and total space queries,
 * and a byte-count formatter. The path getters return absolute path strings and turn a missing
 * directory into an empty string. The space properties return -1 when the volume can't be read.
 * The external space properties first ask isExternalStorageEnable, so they call StatFs only on a
 * mounted, writable root.
 */
package com.tormelin.ereader.core.util

import android.annotation.SuppressLint
import android.content.Context
import android.os.Environment
import android.os.StatFs
import androidx.core.content.ContextCompat
import java.io.File
import java.text.DecimalFormat

@SuppressLint("UsableSpace")
object StorageUtil {

    /**
     * [ApplicationContext] 外部公共存储目录, 公共文件
     * @return 返回文件夹路径
     * */
    fun getExternalPublicDirectory(type: String): String {
        return Environment.getExternalStoragePublicDirectory(type).absolutePath
    }

    /**
     * [ApplicationContext] 外部私有存储目录, 私有文件
     * @param type 目录类型, 如果为null, 则返回根目录
     * @return 返回文件夹路径
     * */
    fun getAppExternalFilePath(context: Context, type: String? = null): String {
        // getExternalFilesDir returns null when shared storage is not available; that becomes an
        // empty string, so callers must check for "" before they build child paths.
        return context.getExternalFilesDir(type)?.absolutePath ?: ""
    }

    /**
     * [ApplicationContext] 外部私有存储目录
     * @return 返回文件夹路径
     * */
    fun getAppExternalCachePath(context: Context): String {
        // The external cache directory can also be null when shared storage is unavailable, and it
        // maps to "" in the same way.
        return context.externalCacheDir?.absolutePath ?: ""
    }

    /**
     * [ApplicationContext] 内部私有目录, 私有文件
     * @return 返回目录路径
     * */
    fun getAppInternalFilePath(context: Context): String {
        return context.filesDir.absolutePath
    }

    /**
     * [ApplicationContext] 内部私有缓存目录
     * @return 返回目录路径
     * */
    fun getAppInternalCachePath(context: Context): String {
        return context.cacheDir.absolutePath
    }

    /**
     * @return [ApplicationContext] 内部应用根目录
     * */
    fun getAppInternalRootPath(context: Context): String {
        // A null data directory maps to "", like the external getters.
        return ContextCompat.getDataDir(context)?.absolutePath ?: ""
    }

    /**
     * @return 获取系统根目录, /system
     * */
    fun getInternalSystemPath(): String {
        return Environment.getRootDirectory().absolutePath
    }

    /**
     * @return 获取设备内存根目录, /data
     * */
    fun getInternalDataPath(): String {
        return Environment.getDataDirectory().absolutePath
    }

    /**
     * @return 获取设备内存一些目录的父目录, /
     * */
    fun getInternalRootPath(): String {
        return Environment.getDataDirectory().parentFile.absolutePath
    }

    /**
     * @return 获取设备内存缓存, /cache
     * */
    fun getInternalCachePath(): String {
        return Environment.getDownloadCacheDirectory().absolutePath
    }

    /**
     * @return 获取外部存储根目录, /storage/emulated/0/
     * */
    fun getExternalStoragePath(): String {
        return Environment.getExternalStorageDirectory().absolutePath
    }

    /**
     * 外部储存是否支持可移除
     * */
    fun isExternalStorageRemovable(): Boolean {
        return Environment.isExternalStorageRemovable()
    }

    /**
     * 可用空间大小, 单位B
     * */
    val internalStorageAvailableSpace: Long
        get() {
            return try {
                // The StatFs constructor throws IllegalArgumentException for a path it cannot
                // stat; the catch turns that into -1, so callers compare against a number and
                // never see an exception.
                StatFs(getInternalDataPath()).availableBytes
            } catch (e: Exception) {
                e.printStackTrace()
                -1
            }
        }

    /**
     * 内存容量, 单位B
     * */
    val internalStorageSpace: Long
        get() {
            return try {
                StatFs(getInternalDataPath()).totalBytes
            } catch (e: Exception) {
                e.printStackTrace()
                -1
            }
        }

    /**
     * 外部存储空间存在并可写
     * */
    val isExternalStorageEnable: Boolean
        get() {
            val state = Environment.getExternalStorageState()
            return if (state == Environment.MEDIA_MOUNTED) {
                // The mounted state is not enough on its own; the root must also report canWrite
                // before the space getters query it.
                val rootPath = File(Environment.getExternalStorageDirectory().path)
                rootPath.canWrite()
            } else {
                false
            }
        }

    /**
     * 外部可用存储空间
     * */
    val externalStorageAvailableSpace: Long
        get() {
            // The result is -1 both when storage is unmounted or not writable and when StatFs
            // fails, so callers can't tell those cases apart.
            return if (isExternalStorageEnable) {
                try {
                    StatFs(getExternalStoragePath()).availableBytes
                } catch (e: Exception) {
                    e.printStackTrace()
                    -1
                }
            } else
                -1
        }

    /**
     * 外部存储空间
     * */
    val externalStorageSpace: Long
        get() {
            return if (isExternalStorageEnable) {
                try {
                    StatFs(getExternalStoragePath()).totalBytes
                } catch (e: Exception) {
                    e.printStackTrace()
                    -1
                }
            } else
                -1
        }

    /**
     * 获取文件大小描述
     * @param size 文件大小, 单位为B
     */
    fun getFileSizeDescription(size: Long): String {
        // "###.00" always prints two decimals, and the thresholds are powers of 1024: 1536 gives
        // "1.50KB" and 1073741824 gives "1.00GB".
        val df = DecimalFormat("###.00")
        return when {
            size >= (1024.0 * 1024.0 * 1024.0) -> df.format(size / (1024.0 * 1024.0 * 1024.0)) + "GB"
            size >= 1024.0 * 1024.0 -> df.format(size / (1024.0 * 1024.0)) + "MB"
            size >= 1024.0 -> df.format(size / 1024.0) + "KB"
            // This check comes after the larger ranges, so zero and any negative size print "0B";
            // sizes from 1 to 1023 print as plain integers, such as "512B".
            size <= 0 -> "0B"
            else -> "" + size + "B"
        }
    }
}
