/*
 * A base class for Retrofit services. createService builds a new OkHttpClient for each call, with
 * shared timeouts, retry, TLS settings and a client-info interceptor. It then registers the scalar
 * and Gson converters. Subclasses adjust the client and Retrofit builders through hooks that run
 * just before each one is built.
 */
package com.tormelin.ereader.core.component.http

import com.tormelin.ereader.core.business.http.ClientInfoInterceptor
import com.tormelin.component.http.SslHelper
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.util.concurrent.TimeUnit

/**
 * 创建OkHttpClient和retrofit基础配置
 */
abstract class BaseHttpService {

    protected fun createOkHttpClient(): OkHttpClient {
        val builder = OkHttpClient.Builder()
        HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.BASIC }
        val sslConfig = SslHelper.getSslSocketFactory()
        // All three timeouts are 15 seconds, and retryOnConnectionFailure lets OkHttp retry a
        // request after some connection failures.
        builder
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .hostnameVerifier(SslHelper.NullSafeHostnameVerifier)
            .sslSocketFactory(sslConfig.sSLSocketFactory, sslConfig.trustManager)
            .addInterceptor(ClientInfoInterceptor())

        SslHelper.enableTlsOnPreLollipop(builder)

        // Runs after the shared settings, so subclass setters replace them and added interceptors
        // run after ClientInfoInterceptor.
        configureOkHttpClient(builder)

        return builder.build()
    }

    /**
     * Empty by default, so a subclass that doesn't override it gets the shared client as it
     * stands.
     */
    protected open fun configureOkHttpClient(okHttpClientBuilder: OkHttpClient.Builder) { }

    open fun <S> createService(serviceClass: Class<S>, baseUrl: String): S {
        val retrofitBuilder = Retrofit.Builder()
        // Retrofit asks converter factories in the order they were added, so scalars handles
        // String and primitive bodies and Gson handles everything else.
        retrofitBuilder.client(createOkHttpClient())
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(baseUrl)

        // Runs after the base URL and converters are set, so converters added here are consulted
        // only after Gson.
        configureRetrofit(retrofitBuilder)

        return retrofitBuilder.build().create(serviceClass)
    }

    protected open fun configureRetrofit(retrofitBuilder: Retrofit.Builder) { }

    companion object
}
