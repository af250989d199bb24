/*
 * Holds one analytics service taken from the router and passes every report call straight on to
 * it. init must run first: it stores the service, turns logging on or off, lists fragments to skip
 * when tracking pages on its own, then starts the service. Until init runs, or when the router
 * returns null, each report method silently does nothing.
 */
package com.tormelin.ereader.util

import android.content.Context
import com.tormelin.component.core.CDComponent
import com.tormelin.component.core.CDRouter
import com.tormelin.component.core.service.AnalyticsSaService
import com.gyf.immersionbar.SupportRequestBarManagerFragment

object AnalyticsHelper {

    private var saService: AnalyticsSaService? = null

    fun init(context: Context, enableLog: Boolean = false, enableAutoTrack: Boolean = true) {
        saService = CDRouter.getAnalyticsSaService()
        saService?.let {
            it.setEnableLog(enableLog)
            // Leaves out the helper fragments that ImmersionBar and Glide add to host screens, so
            // they are not tracked as pages.
            it.setIgnoreAutoTrackFragments(
                arrayListOf<Class<*>>(
                    SupportRequestBarManagerFragment::class.java,
                    com.bumptech.glide.manager.SupportRequestManagerFragment::class.java,
                )
            )
            // Starts with CDComponent.context rather than the passed context, which this method
            // never reads.
            it.initSa(CDComponent.context, enableAutoTrack)
        }
    }

    fun ensureProperties() {
        saService?.ensureProperties()
    }

    fun reportInstallation() {
        saService?.reportInstallation()
    }

    fun reportLaunch() {
        saService?.reportLaunch()
    }

    fun reportUpgrade(oldVersionName: String, oldVersionCode: String, newVersionName: String, newVersionCode: String) {
        saService?.reportUpgrade(oldVersionName, oldVersionCode, newVersionName, newVersionCode)
    }

    fun reportLogin(userId: String) {
        saService?.reportLogin(userId)
    }

    fun reportEvent(eventName: String, paramsMap: Map<String, Any> = HashMap()) {
        saService?.reportEvent(eventName, paramsMap)
    }
}
