/*
 * Collects user, session, app and device fields into a map on each request, serializes it with
 * GsonUtil and attaches the JSON as a header before the request continues down the OkHttp chain.
 * If a field lookup throws, the error is logged and the request still goes on. When no fields were
 * gathered or the JSON comes out blank, the original request is sent unchanged.
 */
package com.tormelin.ereader.core.business.http

import com.tormelin.ereader.core.business.CDConstants
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.CDId
import com.tormelin.ereader.core.business.LanguageManager
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.core.component.util.AppInfoUtils
import com.tormelin.ereader.core.component.util.DeviceInfo
import com.tormelin.ereader.core.util.DisplayUtil
import com.tormelin.ereader.core.util.GsonUtil
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

// Adds user and device details to each request as a JSON "clientinfo" header.
class ClientInfoInterceptor : Interceptor{
    override fun intercept(chain: Interceptor.Chain): Response {
        val clientinfoMap = try {
            HashMap<String, String>().apply {
                // The inner catch keeps the entries written before the one that failed. For
                // example, if the locale lookup throws, the map holds the seven entries userid
                // through uniqueappid and the header is still sent.
                try {
                    // With no logged-in user, the id is sent as "0".
                    this["userid"] = (UserManager.user?.userId ?: 0L).toString()
                    this["sid"] = CDId.userSession
                    this["chl"] = CDConstants.CHANNEL
                    this["mt"] = "4"
                    this["pt"] = "2"
                    this["ver"] = CDConstants.PROTOCOL_VERSION
                    this["uniqueappid"] = CDConstants.UNIQUE_APP_ID
                    this["langid"] =
                        LanguageManager.getLocaleCode(CDApplication.getInstance()).toString()
                    this["x"] = CDConstants.PRODUCT_X
                    this["corever"] = "3"
                    this["appver"] = AppInfoUtils.getVersionCode(CDApplication.getInstance())
                    this["sysreleasever"] =  DeviceInfo.releaseVersion
                    this["device"] =  DeviceInfo.model
                    this["sw"] =  DisplayUtil.getScreenWidth(CDApplication.getInstance()).toString()
                    this["sh"] =  DisplayUtil.getScreenHeight(CDApplication.getInstance()).toString()
                    this["imei"] = DeviceInfo.getDeviceId(CDApplication.getInstance())
                    this["guid"] = CDId.guid
                    this["xguid"] = CDId.xguid
                    this["configver"] = "1"
                    // This is read on each call, so each header carries the time the interceptor
                    // ran, in epoch milliseconds.
                    this["timestamp"] = System.currentTimeMillis().toString()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        } catch (e: Exception){
            // The outer catch can only be reached if creating the map fails. The empty map it
            // yields sends the request through untouched below.
            e.printStackTrace()
            HashMap<String, String>()
        }
        if(clientinfoMap.isEmpty()) {
            return chain.proceed(chain.request())
        } else{
            val clientInfo = GsonUtil.toJsonStr(clientinfoMap)
            if(clientInfo.isNullOrBlank()) return chain.proceed(chain.request())
            val newRequestBuilder: Request.Builder = chain.request().newBuilder()
            // addHeader appends rather than replaces, so any clientinfo header already on the
            // request is kept next to this one.
            return chain.proceed(newRequestBuilder.addHeader("clientinfo", clientInfo).build())
        }
    }
}
