/*
 * Declares the account API as Retrofit suspend POST calls for logins, registration, phone codes,
 * email and phone binding, password reset, profile edits and purchase records. Each sends a
 * caller-built RequestBody and wraps its payload in CDHttpRespData. Calls that only acknowledge
 * use Any?, while login, profile and real-name calls return a User.
 */
package com.tormelin.ereader.repository.search

import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.component.httpbiz.CDResponseAnnotation
import com.tormelin.ereader.core.business.user.User
import com.tormelin.ereader.model.PurchaseAutoSubscriptionPage
import com.tormelin.ereader.model.PurchaseHistoryPage
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

interface UserApi {

    @CDResponseAnnotation
    @POST("c3/v1/user/getAutoBulkBuyBookList")
    suspend fun getAutoBulkBuyBookList(@Body body: RequestBody): CDHttpRespData<PurchaseAutoSubscriptionPage>

    @CDResponseAnnotation
    @POST("c3/v1/user/getChapterPurchaseHistory")
    suspend fun getChapterPurchaseHistory(@Body body: RequestBody): CDHttpRespData<PurchaseHistoryPage>

    @CDResponseAnnotation
    @POST("c3/v1/user/bindEmail")
    suspend fun bindEmail(@Body body: RequestBody): CDHttpRespData<Any?>

    @CDResponseAnnotation
    @POST("c3/v1/user/resetPassword")
    suspend fun resetPassword(@Body body: RequestBody): CDHttpRespData<Any?>

    @CDResponseAnnotation
    @POST("c3/v1/user/bindPhone")
    suspend fun bindPhone(@Body body: RequestBody): CDHttpRespData<Any?>

    /**
     * Requests a code for phone login; getBindPhoneCode uses a separate path for the codes that
     * bindPhone needs.
     */
    @CDResponseAnnotation
    @POST("c3/v1/user/getLoginPhoneCode")
    suspend fun getLoginPhoneCode(@Body body: RequestBody): CDHttpRespData<Any?>

    @CDResponseAnnotation
    @POST("c3/v1/user/getBindPhoneCode")
    suspend fun getBindPhoneCode(@Body body: RequestBody): CDHttpRespData<Any?>

    /**
     * Returns a User rather than Any?, so callers get an account model back instead of a bare
     * acknowledgement.
     */
    @CDResponseAnnotation
    @POST("c3/v1/user/modifyInfo")
    suspend fun modifyInfo(@Body body: RequestBody): CDHttpRespData<User>

    /**
     * Phone-code login, password login, real-name info and loginOrRegister each return a User, so
     * callers receive the account in the same model.
     */
    @CDResponseAnnotation
    @POST("c3/v1/user/loginWithPhoneCode")
    suspend fun loginWithPhoneCode(@Body body: RequestBody): CDHttpRespData<User>

    @CDResponseAnnotation
    @POST("c3/v1/user/loginWithPassword")
    suspend fun loginWithPassword(@Body body: RequestBody): CDHttpRespData<User>

    @CDResponseAnnotation
    @POST("c3/v1/user/getRealNameRegistrationInfo")
    suspend fun getRealNameRegistrationInfo(@Body body: RequestBody): CDHttpRespData<User>

    @CDResponseAnnotation
    @POST("c3/v1/user/loginOrRegister")
    suspend fun loginOrRegister(@Body body: RequestBody): CDHttpRespData<User>

}
