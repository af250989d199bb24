/*
 * Keeps guid, xguid and userSession through DeviceIdCache delegates, and copies guid and xguid to
 * files so a device keeps the same ids after its preferences are wiped. Both init steps read
 * CDConstants.CHANNEL to name those files, so CHANNEL must already hold its final value.
 * userSession gets no file copy.
 */
package com.tormelin.ereader.core.business

import android.os.Environment
import android.provider.Settings
import android.text.TextUtils
import com.tormelin.ereader.core.cache.PreferenceCache
import com.tormelin.ereader.core.component.util.DeviceInfo
import java.io.File
import java.util.UUID

object CDId {

    private val guidCache = DeviceIdCache("guid", "")
    private val xguidCache = DeviceIdCache("xguid", "")
    private val userSessionCache = DeviceIdCache("userSession", "")

    /**
     * Property delegation routes every read and write of guid through guidCache.
     */
    var guid by guidCache
    var xguid by xguidCache
    var userSession by userSessionCache

    fun init() {
        initGuid()
        initXguid()
    }

    /**
     * A null from Settings becomes "", so callers never see null.
     */
    fun getAndroidId(): String =
        Settings.Secure.getString(CDApplication.CONTEXT.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    // 广告 id（idfa）：没有 Google Play 服务时为空
    fun getGaid(): String = ""

    fun initGuid() {
        // Only an empty stored guid starts recovery; any other value is kept as it is.
        if (TextUtils.isEmpty(guid)) {
            // Preferences are empty here, so the stored file is tried before a new id is made; a
            // non-empty file value wins over generating one.
            val localG = readStoredValue(DeviceIdCache.G_KEY)
            if (localG.isEmpty()) {
                val deviceId = DeviceInfo.getDeviceId(CDApplication.CONTEXT)
                // Placeholder ids such as all zeros, "Unknown" or "0" are rejected
                // case-insensitively, so devices reporting them get a random UUID instead of
                // sharing one guid.
                if (!deviceId.isNullOrEmpty() && !deviceId.equals("00000000", true)
                    && !deviceId.equals("000000000000000", true) && !deviceId.equals("Unknown", true)
                    && !deviceId.equals("0", true)
                ) {
                    guid = deviceId
                } else {
                    guid = UUID.randomUUID().toString()
                }
                // Writing the chosen id lets a later run with cleared preferences recover the same
                // guid from the file.
                writeStoredValue(DeviceIdCache.G_KEY, guid)
            } else {
                // The recovered value is assigned through guidCache, so later reads of guid return
                // it without reading the file.
                guid = localG
            }
        } else {
            // A guid already in preferences but with no mirror file is copied out, so the file
            // copy is restored from preferences.
            if (!hasStoredValue(DeviceIdCache.G_KEY)) {
                writeStoredValue(DeviceIdCache.G_KEY, guid)
            }
        }
    }

    fun initXguid() {
        if (xguid.isEmpty()) {
            // Same order as initGuid: preferences, then the stored file, then a fresh random UUID,
            // which is written back to the file.
            val localXg = readStoredValue(DeviceIdCache.XG_KEY)
            if (localXg.isEmpty()) {
                // Unlike guid, xguid never comes from the device id.
                val newXguid = UUID.randomUUID().toString()
                xguid = newXguid
                writeStoredValue(DeviceIdCache.XG_KEY, newXguid)
            } else {
                xguid = localXg
            }
        } else {
            if (!hasStoredValue(DeviceIdCache.XG_KEY)) {
                writeStoredValue(DeviceIdCache.XG_KEY, xguid)
            }
        }
    }

    // Ids are mirrored to hidden files under external storage, one per channel and key.
    private fun hasStoredValue(key: String): Boolean {
        // Only existence is checked, so an empty file counts as present and is not rewritten.
        val file = File(
            (Environment.getExternalStorageDirectory().toString() + File.separator
                    + DeviceIdCache.FILE_DIR) + File.separator + "." + CDConstants.CHANNEL + "_" + key
        )
        return file.exists()
    }

    private fun readStoredValue(key: String): String {
        try {
            val dir = File(Environment.getExternalStorageDirectory().toString() + File.separator + DeviceIdCache.FILE_DIR)
            // No folder means no stored value, so the caller makes a new id.
            if (!dir.exists()) {
                return ""
            }
            // The file name is "." plus channel, "_" and key, e.g. ".abc_g" for channel "abc";
            // hasStoredValue must build the same path.
            val file = File(dir, "." + CDConstants.CHANNEL + "_" + key)
            if (!file.exists()) {
                return ""
            }
            // The file text is returned as-is, without trimming.
            return file.readText()
        } catch (e: Exception) {
            // Any read error also gives "", which the callers treat as no stored value.
            e.printStackTrace()
            return ""
        }
    }

    private fun writeStoredValue(key: String, value: String) {
        // Blank values are never written, so a later read cannot return a blank id.
        if (value.isBlank()) {
            return
        }
        try {
            val dir = File(Environment.getExternalStorageDirectory().toString() + File.separator + DeviceIdCache.FILE_DIR)
            if (!dir.exists()) {
                // A failed mkdirs surfaces as an exception from createNewFile, which is caught
                // below.
                dir.mkdirs()
            }
            val file = File(dir, "." + CDConstants.CHANNEL + "_" + key)
            if (!file.exists()) {
                file.createNewFile()
            }
            // Replaces the whole file; readText and writeText both use UTF-8 by default.
            file.writeText(value)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Binds PreferenceCache to CDApplication.CONTEXT while CDId is initialised, so that context
     * must be set before CDId is first touched.
     */
    class DeviceIdCache<T>(key: String, default: T) : PreferenceCache<T>(
        CDApplication.CONTEXT,
        key,
        default
    ) {
        /**
         * Preference keys are namespaced under this prefix.
         */
        override val preferencesName: String = "cdid"

        companion object {
            /**
             * The folder sits at the root of external storage, with a dot prefix like the file
             * names.
             */
            const val FILE_DIR = ".cdids"
            const val G_KEY = "g"
            const val XG_KEY = "xg"
        }
    }
}
