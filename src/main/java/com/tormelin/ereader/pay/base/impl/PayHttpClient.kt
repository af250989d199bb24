/*
 * Builds and holds a Retrofit service for payment requests. The lazily created `retrofit` instance
 * uses the shared base client, Gson conversion and the SDK's configured base URL. Each call passes
 * its own URL through `@Url`, and `requestPay` parses the reply into PayHttpRespData while
 * `requestPayText` returns the raw body.
 */
package com.tormelin.ereader.pay.base.impl

import com.tormelin.ereader.core.business.http.ApiCallAdapterFactory
import com.tormelin.ereader.core.business.http.ApiSecure
import com.tormelin.ereader.core.component.http.BaseHttpClient
import com.tormelin.ereader.pay.base.PaySdkConfig
import retrofit2.Retrofit
import retrofit2.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww.Wwwwwwwwwwwwwwwwwwwwwwwwwwwww
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Url

internal object PayHttpClient : BaseHttpClient() {

    /**
     * Created on first access, so PaySdkConfig.baseUrl is read only then, and later changes to it
     * do not reach this instance.
     */
    val retrofit: PayApiService by lazy {
        createService(PayApiService::class.java, PaySdkConfig.baseUrl)
    }

    override fun <S> createService(serviceClass: Class<S>, baseUrl: String): S {
        val builder = Retrofit.Builder()
        builder.run {
            client(getClient())
            addConverterFactory(GsonConverterFactory.create())
            addConverterFactory(ApiCallAdapterFactory.create())
            baseUrl(baseUrl)
            // Runs last, so the base class can still adjust the builder after the client,
            // converters and base URL are set.
            configureRetrofit(this)
        }
        return builder.build().create(serviceClass)
    }

    internal interface PayApiService {
        @ApiSecure
        @Wwwwwwwwwwwwwwwwwwwwwwwwwwwww
        suspend fun requestPay(
            @Url url: String
        ): PayHttpRespData

        @Wwwwwwwwwwwwwwwwwwwwwwwwwwwww
        suspend fun requestPayText(
            @Url url: String
        ): String
    }
}
