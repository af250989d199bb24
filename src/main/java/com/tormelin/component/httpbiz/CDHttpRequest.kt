/*
 * One shared OkHttpClient is built lazily and dropped whenever debug, the interceptor list or the
 * event listener factory changes, so the next service gets a fresh client. Services made earlier
 * keep their old client. Each getApiService call also builds a new Retrofit with the current base
 * URL.
 */
package com.tormelin.component.httpbiz

import com.google.gson.Gson
import com.tormelin.component.http.CDHttpDetailLoggingInterceptor
import com.tormelin.component.http.CDHttpRetryInterceptor
import java.util.concurrent.TimeUnit
import okhttp3.EventListener
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * The platform API client: Retrofit services over one OkHttpClient that signs every request
 * (clientinfo header), runs the added interceptors, retries NeedRetry calls on the mapped host and
 * logs in debug mode. Bodies are JSON.
 */
object CDHttpRequest {
    private val gson = Gson()
    private val jsonMediaType = "application/json; charset=UTF-8".toMediaType()
    private val interceptors = ArrayList<Interceptor>()
    /**
     * This one instance is shared by every rebuilt client, so a retry map set earlier still
     * applies after a rebuild.
     */
    private val retryInterceptor = CDHttpRetryInterceptor()
    private var eventListenerFactory: EventListener.Factory? = null
    private var debug = false
    private var baseUrl = ""
    // Built on first use and again after a setting that shapes it changes.
    private var client: OkHttpClient? = null

    /**
     * Not synchronized, and the client is not reset; only getApiService calls made afterwards pick
     * up the new URL through the default argument.
     */
    fun setBaseUrl(baseUrl: String) {
        this.baseUrl = baseUrl
    }

    @Synchronized
    fun setDebug(debug: Boolean) {
        this.debug = debug
        // Clearing client makes the next getClient build a new one with this setting.
        client = null
    }

    @Synchronized
    fun addInterceptor(interceptor: Interceptor) {
        interceptors.add(interceptor)
        client = null
    }

    @Synchronized
    fun setEventListenerFactory(factory: EventListener.Factory) {
        eventListenerFactory = factory
        client = null
    }

    fun setRetryHostMap(hostMap: Map<String, String>) {
        // Stored as a copy, so later edits to the caller's map have no effect. No rebuild is
        // needed, since the interceptor reads the map on each request.
        retryInterceptor.retryHostMap = HashMap(hostMap)
    }

    /**
     * Synchronized, so concurrent first calls build only one client, which also stores.
     */
    @Synchronized
    private fun getClient(): OkHttpClient = client ?: OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .writeTimeout(15, TimeUnit.SECONDS)
        .addInterceptor(SignatureInterceptor())
        .apply {
            // Added interceptors run after SignatureInterceptor and before the retry interceptor,
            // in the order they were added.
            interceptors.forEach { addInterceptor(it) }
            addInterceptor(retryInterceptor)
            // The logger comes last, after retry, so it sees both the first attempt and any retry
            // to the mapped host.
            if (debug) addInterceptor(CDHttpDetailLoggingInterceptor())
            eventListenerFactory?.let { eventListenerFactory(it) }
        }
        .build().also { client = it }

    /**
     * baseUrl must be an absolute URL that Retrofit accepts, ending in "/" when it has a path;
     * converter factories are tried in the order added.
     */
    fun <T> getApiService(service: Class<T>, baseUrl: String = this.baseUrl): T = Retrofit.Builder()
        .client(getClient())
        .baseUrl(baseUrl)
        .addConverterFactory(GsonConverterFactory(gson))
        .addConverterFactory(ScalarsConverterFactory.create())
        .build()
        .create(service)

    // The map as a JSON request body; no map gives "{}".
    fun createRequestBody(params: Map<String, Any?>? = null): RequestBody =
        gson.toJson(params ?: emptyMap<String, Any?>()).toRequestBody(jsonMediaType)
}
