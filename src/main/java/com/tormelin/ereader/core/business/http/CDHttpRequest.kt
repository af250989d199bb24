/*
 * Builds signed request URLs for the app's server API and runs the calls through one lazily
 * created Retrofit service. requestApi and buildGetUrl collect a fixed set of session and device
 * query parameters, add the caller's parameters, and pass the query to UrlSign.sign. fetchString,
 * httpPostApiCall and fetch switch to the IO dispatcher, call ApiService, and turn the
 * HttpRespData envelope into an HttpResult. A successful envelope with a non-empty rmId overwrites
 * CDId.userSession, so URLs built afterwards carry the new session value. An IOException also
 * shows a network_error toast before the error result is returned.
 */
package com.tormelin.ereader.core.business.http

import android.net.Uri
import com.tormelin.common.UrlSign
import com.tormelin.ereader.core.business.CDConstants
import com.tormelin.ereader.core.business.CDId
import com.tormelin.ereader.core.component.http.BaseHttpService
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Streaming
import java.io.IOException
import java.net.URLEncoder

object CDHttpRequest: BaseHttpService() {

    /**
     * The service is created on first access and then shared by every call, so the OkHttp client
     * and converters are built only once.
     */
    val apiService: ApiService by lazy {
        createService(ApiService::class.java, CDConstants.BASE_URL)
    }

    override fun <S : Any?> createService(
        serviceClass: Class<S>,
        baseUrl: String
    ): S {
        val builder = Retrofit.Builder()
        // Retrofit uses the first factory that accepts a type, so the JSON converter is tried
        // before scalars, which handles the plain String that requestText returns.
        builder.client(createOkHttpClient())
            .addConverterFactory(JsonResponseBodyConverter.factory())
            .addConverterFactory(ScalarsConverterFactory.create())
            .baseUrl(baseUrl)
        // The base-class hook runs after the defaults are set, so it can change them before build.
        configureRetrofit(builder)
        return builder.build().create(serviceClass)
    }

    /**
     * If any lookup throws, the stack trace is printed and the map keeps only the entries set
     * before the failure, so a request can go out with a partial set instead of failing.
     */
    private fun buildCommonParams(showJson: Boolean): HashMap<String, String> {
        val params = HashMap<String, String>()
        try {
            params["sid"] = CDId.userSession
            params["chl"] = com.tormelin.ereader.core.business.CDConstants.CHANNEL
            params["mt"] = "4"
            params["pt"] = "2"
            params["ver"] = com.tormelin.ereader.core.business.CDConstants.PROTOCOL_VERSION
            params["UniqueAppId"] = com.tormelin.ereader.core.business.CDConstants.UNIQUE_APP_ID
            params["LangId"] = com.tormelin.ereader.core.business.LanguageManager.getLocaleCode(com.tormelin.ereader.core.business.CDApplication.getContext()).toString() + ""
            params["x"] = com.tormelin.ereader.core.business.CDConstants.PRODUCT_X
            params["corever"] = "3"
            params["appver"] = com.tormelin.ereader.core.component.util.AppInfoUtils.getVersionCode(com.tormelin.ereader.core.business.CDApplication.getContext()).toString() + ""
            params["sysreleasever"] = com.tormelin.ereader.core.component.util.DeviceInfo.releaseVersion
            params["device"] = com.tormelin.ereader.core.component.util.DeviceInfo.model
            params["sw"] = com.tormelin.ereader.core.util.DisplayUtil.getScreenWidth(com.tormelin.ereader.core.business.CDApplication.getContext()).toString() + ""
            params["sh"] = com.tormelin.ereader.core.util.DisplayUtil.getScreenHeight(com.tormelin.ereader.core.business.CDApplication.getContext()).toString() + ""
            // The same device id is sent under two keys.
            val imei = com.tormelin.ereader.core.component.util.DeviceInfo.getDeviceId(com.tormelin.ereader.core.business.CDApplication.getContext())
            params["imei"] = imei
            params["FixIMEI"] = imei
            params["guid"] = CDId.guid
            params["xguid"] = CDId.xguid
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // This check sits outside the try, so showjson is still added when a lookup above fails.
        if (showJson) {
            params["showjson"] = "1"
        }
        return params
    }

    private fun buildActionParams(
        actionId: Int,
        showJson: Boolean,
    ): HashMap<String, String> {
        val params = HashMap<String, String>()
        // actionid is put first and the common map is merged over it, so a common key with the
        // same name would replace it.
        params["actionid"] = actionId.toString() + ""
        params.putAll(buildCommonParams(showJson))
        if (showJson) {
            params["showjson"] = "1"
        }
        return params
    }

    /**
     * This only builds the URL and sends nothing. For example, requestApi(5, hashMapOf("id" to
     * "7")) gives api.aspx with actionid=5, the common keys, showjson=1 and id=7, and the
     * resulting query is then signed.
     */
    fun requestApi(actionId: Int, params: HashMap<String, String>? = null, showJson: Boolean = true): String {
        val paramsMap = buildActionParams(actionId, showJson)
        return buildSignedUrl(com.tormelin.ereader.core.business.CDConstants.BASE_URL + "api.aspx", paramsMap, params)
    }

    /**
     * Works like requestApi but for any base URL, and it leaves out actionid.
     */
    fun buildGetUrl(
        baseUrl: String,
        params: HashMap<String, String>? = null,
        showJson: Boolean = true,
    ): String {
        val paramsMap = buildCommonParams(showJson)
        return buildSignedUrl(baseUrl, paramsMap, params)
    }

    /**
     * paramsMap entries are appended before params entries. Within each map the order follows
     * HashMap iteration, not insertion. Each value goes through URLEncoder.encode and then through
     * the query encoding of appendQueryParameter.
     */
    fun buildSignedUrl(baseUrl: String, paramsMap: HashMap<String, String>?, params: HashMap<String, String>?): String {
        val uri = Uri.parse(baseUrl)
        val builder = uri.buildUpon()
        paramsMap?.forEach {
            builder.appendQueryParameter(it.key, if (it.value == null) "" else URLEncoder.encode(it.value))
        }
        params?.forEach {
            builder.appendQueryParameter(it.key, if (it.value == null) "" else URLEncoder.encode(it.value))
        }
        val tempUri = builder.build()
        // The encoded query, or an empty string when there is none, is signed. The result replaces
        // the query as already-encoded text.
        val newQuery = UrlSign.sign(tempUri.query?: "", com.tormelin.ereader.core.business.CDApplication.getContext())
        return tempUri.buildUpon().encodedQuery(newQuery).toString()
    }

    /**
     * On success this returns the raw responseObject string. Any exception from the call becomes
     * HttpResult.Error instead of propagating, and only an IOException also shows the toast.
     */
    suspend fun fetchString(url: String): HttpResult<String> = withContext(Dispatchers.IO) {
        try {
            parseResponse(apiService.getResponse(url))
        } catch (e: Exception) {
            if (e is IOException) {
                com.tormelin.ereader.core.util.ToastUtil.showToast(com.tormelin.ereader.core.business.CDApplication.getInstance(), com.tormelin.ereader.core.R.string.network_error)
            }
            HttpResult.Error(e)
        }
    }

    /**
     * paramsMap is sent as form body fields exactly as given. Only the url itself carries a signed
     * query, and only if the caller built it that way.
     */
    suspend fun httpPostApiCall(url: String, paramsMap: Map<String, String>): HttpResult<String> = withContext(Dispatchers.IO) {
        try {
            parseResponse(apiService.postResponse(url, paramsMap))
        } catch (e: Exception) {
            if (e is IOException) {
                com.tormelin.ereader.core.util.ToastUtil.showToast(com.tormelin.ereader.core.business.CDApplication.getInstance(), com.tormelin.ereader.core.R.string.network_error)
            }
            HttpResult.Error(e)
        }
    }

    /**
     * 请求返回为 HttpRespData
     */
    suspend fun <T : Any> fetch(type: Class<T>, url: String) = withContext(Dispatchers.IO)  {
        // fetch works like fetchString but parses responseObject into type with a new Gson
        // instance on each call. A JSON mismatch throws inside the try and comes back as
        // HttpResult.Error without a toast.
        try {
            val respData = apiService.getResponse(url)
            if (respData.statusCode == 10000) {
                if (!respData.rmId.isNullOrEmpty()) {
                    CDId.userSession = respData.rmId
                }
                val t: T = Gson().fromJson(respData.responseObject, type)
                HttpResult.Success(t, respData.description)
            } else {
                HttpResult.Error(
                    CDHttpException(
                        respData.statusCode,
                        respData.description
                    )
                )
            }
        } catch (e: Exception) {
            if (e is IOException) {
                com.tormelin.ereader.core.util.ToastUtil.showToast(com.tormelin.ereader.core.business.CDApplication.getInstance(), com.tormelin.ereader.core.R.string.network_error)
            }
            HttpResult.Error(e)
        }
    }

    /**
     * 解析 HttpRespData，成功时返回 responseObject 原始字符串
     */
    suspend fun parseResponse(
        respData: HttpRespData,
        successBlock: (suspend CoroutineScope.() -> Unit)? = null,
        errorBlock: (suspend CoroutineScope.() -> Unit)? = null
    ): HttpResult<String> = coroutineScope{
        // Status 10000 is taken as success. Any other code becomes a CDHttpException carrying the
        // code and the description.
        if (respData.statusCode == 10000) {
            if (!respData.rmId.isNullOrEmpty()) {
                CDId.userSession = respData.rmId
            }
            // successBlock runs after the session update and before the result is built. Both
            // blocks run inside this coroutineScope, so the function returns only after they
            // finish.
            successBlock?.invoke(this)
            HttpResult.Success(respData.responseObject, respData.description)
        } else {
            errorBlock?.invoke(this)
            HttpResult.Error(
                CDHttpException(
                    respData.statusCode,
                    respData.description
                )
            )
        }
    }

    interface ApiService {
        @JsonResponse
        @POST
        @FormUrlEncoded
        suspend fun postResponse(
            @retrofit2.http.Url url: String,
            @retrofit2.http.FieldMap params: Map<String, String>
        ): HttpRespData

        @JsonResponse
        @GET
        suspend fun getResponse(
            @retrofit2.http.Url url: String
        ): HttpRespData

        /**
         * img is added to the query with encoded = true, so Retrofit does not encode it and the
         * caller must pass an already-encoded value.
         */
        @JsonResponse
        @POST
        suspend fun getImage(
            @retrofit2.http.Url url: String,
            @retrofit2.http.Query(value = "img", encoded = true) img: String
        ): HttpRespData

        @Streaming
        @GET
        suspend fun downloadFile(@retrofit2.http.Url url: String): ResponseBody

        // The raw response text (scalars converter).
        @GET
        suspend fun requestText(@retrofit2.http.Url url: String): String

        @JsonResponse
        @GET
        suspend fun reportToken(@retrofit2.http.Url url: String): HttpRespData
    }
}
