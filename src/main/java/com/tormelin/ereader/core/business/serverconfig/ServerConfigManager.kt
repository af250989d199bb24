/*
 * Keeps the current ServerConfig in memory, restores it from a JSON string in shared preferences,
 * and refreshes it from the server in the background. init parses the stored string with Gson.
 * requestServerConfig runs the request on an IO coroutine scope. On a non-null success, it
 * replaces serverConfig and writes the new JSON back, so the next init starts from the last
 * fetched value. Until then, serverConfig is a default ServerConfig().
 */
package com.tormelin.ereader.core.business.serverconfig

import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.cache.SharedPrefsHelper
import com.tormelin.ereader.core.kt.coroutine.CoroutineUtil
import com.google.gson.Gson
import kotlinx.coroutines.launch

object ServerConfigManager {

    private const val KEY_CONFIG = "config"

    /**
     * Created on first access, so CDApplication.CONTEXT must be set before init or a save runs.
     */
    private val serverConfigPrefs by lazy { SharedPrefsHelper(CDApplication.CONTEXT, "serverConfig") }

    var serverConfig: ServerConfig = ServerConfig()

    fun init() {
        try {
            val configStr = serverConfigPrefs.getString(KEY_CONFIG, "")
            // A missing or blank entry leaves the default config in place.
            if (!configStr.isNullOrBlank()) {
                serverConfig = Gson().fromJson(configStr, ServerConfig::class.java)
            }
        } catch (ex: Exception) {
            if (serverConfig == null) {
                serverConfig = ServerConfig()
                serverConfigPrefs.putString(KEY_CONFIG, "")
            }
        }
    }

    fun requestServerConfig() {
        CoroutineUtil.ioCoroutineScope().launch {
            try {
                // The request body is built from an empty map.
                val requestMap = HashMap<String, Any>()
                val result = ReaderHttpRequest.httpExecute {
                    CDHttpRequest.getApiService(ServerConfigApiService::class.java)
                        .getServerConfig(CDHttpRequest.createRequestBody(requestMap))
                }
                if (result is RequestResult.Success) {
                    result.value?.let { config ->
                        serverConfig = config
                        val configStr = Gson().toJson(config)
                        serverConfigPrefs.putString(KEY_CONFIG, configStr)
                    }
                }

            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }
}
