/*
 * Reports facts about the running app (process name, package, label, version, requested
 * permissions, locale) and offers helpers to change a context's locale and hide the soft keyboard.
 * The object keeps no state, and every method reads fresh from the given Context or the system.
 * Process-name lookup chains three sources, moving on whenever a source yields an empty string.
 * Most methods catch any exception, print its stack trace and return "", false or a default, so
 * callers must treat "" as unknown rather than expect an error.
 */
package com.tormelin.ereader.core.component.util

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.LocaleList
import android.view.View
import android.view.inputmethod.InputMethodManager
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.util.Locale

object AppInfoUtils {

    /**
     * Finds the running-process entry whose pid matches ours and checks its name against the
     * package name. An app's default process carries the package name, so a secondary process such
     * as "pkg:remote" gives false.
     */
    fun isMainProcess(context: Context): Boolean {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val myPid = android.os.Process.myPid()
        am.runningAppProcesses?.forEach {
            if (it.pid == myPid) {
                return it.processName == context.packageName
            }
        }
        // If the process list is null or holds no entry for our pid, the process is treated as the
        // main one.
        return true
    }

    // Tries the ActivityManager first, then /proc/<pid>/cmdline, then ActivityThread via reflection.
    fun getProcessName(context: Context): String {
        val name = getProcessNameFromActivityManager(context)
        if (name.isNotEmpty()) return name

        val cmdline = readProcessCmdline()
        if (cmdline.isNotEmpty()) return cmdline

        return getProcessNameViaReflection(context)
    }

    private fun getProcessNameFromActivityManager(context: Context): String {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val myPid = android.os.Process.myPid()
        am.runningAppProcesses?.forEach {
            if (it.pid == myPid) {
                return it.processName
            }
        }
        // An empty string tells getProcessName to try the next source.
        return ""
    }

    private fun readProcessCmdline(): String {
        return try {
            val cmdlineFile = File("/proc/${android.os.Process.myPid()}/cmdline")
            val reader = BufferedReader(FileReader(cmdlineFile))
            // If the file is empty, readLine returns null and the call throws, which the catch
            // turns into "".
            val processName = reader.readLine().trim()
            reader.close()
            processName
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    // Reads the name through Application.mLoadedApk -> LoadedApk.mActivityThread -> ActivityThread.getProcessName().
    private fun getProcessNameViaReflection(context: Context): String {
        return try {
            val application = context.applicationContext as Application
            // Any field or method missing along this chain throws, and the catch below returns "".
            val loadedApkField = application.javaClass.getField("mLoadedApk")
            loadedApkField.isAccessible = true
            val loadedApk = loadedApkField.get(application)
            val activityThreadField = loadedApk.javaClass.getDeclaredField("mActivityThread")
            activityThreadField.isAccessible = true
            val activityThread = activityThreadField.get(loadedApk)
            val getProcessNameMethod = activityThread.javaClass.getDeclaredMethod("getProcessName")
            getProcessNameMethod.invoke(activityThread) as String
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    fun getPackageName(context: Context): String {
        return context.packageName
    }

    fun getAppName(context: Context): String {
        return try {
            val applicationInfo = context.packageManager.getApplicationInfo(
                context.packageName,
                0
            )
            val label = context.packageManager.getApplicationLabel(applicationInfo)
            // A null label becomes "" rather than a null result.
            label?.toString() ?: ""
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    fun getVersionName(context: Context): String {
        return try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 1)
            packageInfo.versionName
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    fun getVersionCode(context: Context): String {
        return try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 1)
            // Returns the integer code in decimal, for example 42 becomes "42".
            @Suppress("DEPRECATION")
            packageInfo.versionCode.toString()
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * Checks only whether the manifest requests the permission, not whether it was granted. A
     * runtime permission that is declared but denied still returns true.
     */
    fun hasPermission(context: Context, checkingPermission: String): Boolean {
        try {
            val packageInfo =
                context.packageManager.getPackageInfo(
                    context.packageName,
                    PackageManager.GET_PERMISSIONS
                )
            val requestedPermissions = packageInfo.requestedPermissions
            // A package that requests no permissions yields null or an empty array, and both cases
            // return false.
            if (requestedPermissions.isNullOrEmpty()) return false
            for (permission in requestedPermissions) {
                if (checkingPermission == permission) {
                    return true
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    fun getLocale(): Locale {
        try {
            // On API 24 and up, returns the first entry of the default locale list. Older
            // versions, and any failure, fall back to the JVM default locale.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val locales: LocaleList = LocaleList.getDefault()
                return locales.get(0)
            } else {
                return Locale.getDefault()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return Locale.getDefault()
    }

    /**
     * Changes the existing Resources configuration in place, so the passed context's resources
     * take the new locale as well. On API 24 and up, a new context built from that configuration
     * is returned. Otherwise, or when an exception is caught, the original context comes back, so
     * callers should use the returned value.
     */
    fun updateLocale(context: Context, locale: Locale): Context {
        var newContext = context
        try {
            val resources = context.resources
            val config = resources.configuration
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                config.setLocale(locale)
            } else {
                config.locale = locale
            }
            resources.updateConfiguration(config, resources.displayMetrics)
            newContext = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                context.createConfigurationContext(config)
            } else {
                resources.updateConfiguration(config, resources.displayMetrics)
                context
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return newContext
    }

    fun hideSoftInput(view: View) {
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Passes the view's window token, so the view must belong to the window that currently
        // holds the keyboard.
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

}
