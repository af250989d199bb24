/*
 * Declares a Retrofit interface for generic HTTP calls: every method takes the complete target
 * address through @Url and returns an unconverted Call<ResponseBody>, so callers choose the
 * endpoint per call and parse the raw body themselves.
 */
package com.tormelin.component.http

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.QueryMap
import retrofit2.http.Streaming
import retrofit2.http.Url

interface ApiService {

    @GET()
    fun get(@Url path: String): Call<ResponseBody>

    @GET()
    fun get(@Url path: String, @QueryMap headers: Map<String?, String?>): Call<ResponseBody>

    @GET()
    @Streaming
    fun downloadFile(@Url path: String): Call<ResponseBody>

    @Multipart
    @POST()
    fun uploadFile(@Url path: String, @Part("description") description: RequestBody?, @Part("files") file: MultipartBody.Part?): Call<ResponseBody>

    @Multipart
    @POST()
    fun uploadFiles(@Url path: String, @Part files: List<MultipartBody.Part?>): Call<ResponseBody>

    @Multipart
    @POST()
    fun uploadFiles(@Url path: String, @PartMap files: Map<String?, RequestBody?>?): Call<ResponseBody>

    @FormUrlEncoded
    @POST()
    fun post(@Url path: String, @FieldMap params: Map<String, String?>?): Call<ResponseBody>

    @POST()
    fun postBody(@Url path: String, @Body body: Any?): Call<ResponseBody>

    @POST()
    fun postBody(@Url path: String, @Body body: RequestBody): Call<ResponseBody>

    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST()
    fun postJson(@Url path: String, @Body body: RequestBody): Call<ResponseBody>

    @PUT()
    fun put(@Url path: String, @QueryMap headers: Map<String, String>): Call<ResponseBody>

    @PUT()
    fun putBody(@Url path: String, @Body body: Any?): Call<ResponseBody>

    @DELETE
    fun delete(@Url path: String, @QueryMap headers: Map<String, String>): Call<ResponseBody>
}
