/*
 * Declares the account endpoints under c3/v1/user/ as a Retrofit service. They cover login by
 * password, phone code or login-or-register, binding a phone or email, logout, password reset,
 * profile edits, real-name info, and purchase and subscription lists. Each suspend method posts a
 * RequestBody built by the caller and returns CDHttpRespData. Five methods return User, six type
 * their payload as out Any that callers can read only as Any, and two return purchase pages.
 */
package app.api

import retrofit2.http.POST as Wwwwwwwwwwwwwwwwwwww_2
import retrofit2.http.Body as Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2

import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.component.httpbiz.CDResponseAnnotation
import com.tormelin.ereader.core.business.user.User
import com.tormelin.ereader.model.PurchaseAutoSubscriptionPage
import com.tormelin.ereader.model.PurchaseHistoryPage

import okhttp3.RequestBody as Wwwwwwwww_2

/**
 * The imports show that the aliases Wwwwwwwwwwwwwwwwwwww_2, Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2
 * and Wwwwwwwww_2 are Retrofit's POST and Body annotations and okhttp's RequestBody. Every method
 * is a POST, so even lookups such as getRealNameRegistrationInfo must send a body. The same User
 * model comes back from the logins, modifyInfo and getRealNameRegistrationInfo. Nothing in this
 * interface enforces an order between calls, so callers must handle any sequencing, such as
 * requesting a code before using it.
 */
interface UserApi {
    /**
     * 密码登录
     */
    @CDResponseAnnotation
    @Wwwwwwwwwwwwwwwwwwww_2("c3/v1/user/loginWithPassword")
    suspend fun loginWithPassword(@Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 body: Wwwwwwwww_2): CDHttpRespData<User>

    /**
     * 绑定手机
     */
    @CDResponseAnnotation
    @Wwwwwwwwwwwwwwwwwwww_2("c3/v1/user/bindPhone")
    suspend fun bindPhone(@Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 body: Wwwwwwwww_2): CDHttpRespData<out Any>

    /**
     * 退出账号登录状态
     */
    @CDResponseAnnotation
    @Wwwwwwwwwwwwwwwwwwww_2("c3/v1/user/logout")
    suspend fun logout(@Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 body: Wwwwwwwww_2): CDHttpRespData<out Any>

    /**
     * 根据手机验证码登录接口
     */
    @CDResponseAnnotation
    @Wwwwwwwwwwwwwwwwwwww_2("c3/v1/user/loginWithPhoneCode")
    suspend fun loginWithPhoneCode(@Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 body: Wwwwwwwww_2): CDHttpRespData<User>

    /**
     * 修改用户信息接口
     */
    @CDResponseAnnotation
    @Wwwwwwwwwwwwwwwwwwww_2("c3/v1/user/modifyInfo")
    suspend fun modifyInfo(@Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 body: Wwwwwwwww_2): CDHttpRespData<User>

    /**
     * 重置密码
     */
    @CDResponseAnnotation
    @Wwwwwwwwwwwwwwwwwwww_2("c3/v1/user/resetPassword")
    suspend fun resetPassword(@Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 body: Wwwwwwwww_2): CDHttpRespData<out Any>

    /**
     * 绑定邮箱
     */
    @CDResponseAnnotation
    @Wwwwwwwwwwwwwwwwwwww_2("c3/v1/user/bindEmail")
    suspend fun bindEmail(@Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 body: Wwwwwwwww_2): CDHttpRespData<out Any>

    /**
     * 登录或注册接口
     */
    @CDResponseAnnotation
    @Wwwwwwwwwwwwwwwwwwww_2("c3/v1/user/loginOrRegister")
    suspend fun loginOrRegister(@Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 body: Wwwwwwwww_2): CDHttpRespData<User>

    /**
     * 获取登录的验证码接口
     */
    @CDResponseAnnotation
    @Wwwwwwwwwwwwwwwwwwww_2("c3/v1/user/getLoginPhoneCode")
    suspend fun getLoginPhoneCode(@Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 body: Wwwwwwwww_2): CDHttpRespData<out Any>

    /**
     * 查询章节购买记录
     */
    @CDResponseAnnotation
    @Wwwwwwwwwwwwwwwwwwww_2("c3/v1/user/getChapterPurchaseHistory")
    suspend fun getChapterPurchaseHistory(@Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 body: Wwwwwwwww_2): CDHttpRespData<PurchaseHistoryPage>

    /**
     * 自动订阅书列表
     */
    @CDResponseAnnotation
    @Wwwwwwwwwwwwwwwwwwww_2("c3/v1/user/getAutoBulkBuyBookList")
    suspend fun getAutoBulkBuyBookList(@Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 body: Wwwwwwwww_2): CDHttpRespData<PurchaseAutoSubscriptionPage>

    /**
     * 获取已实名信息
     */
    @CDResponseAnnotation
    @Wwwwwwwwwwwwwwwwwwww_2("c3/v1/user/getRealNameRegistrationInfo")
    suspend fun getRealNameRegistrationInfo(@Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 body: Wwwwwwwww_2): CDHttpRespData<User>

    /**
     * 获取绑定手机验证码
     */
    @CDResponseAnnotation
    @Wwwwwwwwwwwwwwwwwwww_2("c3/v1/user/getBindPhoneCode")
    suspend fun getBindPhoneCode(@Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 body: Wwwwwwwww_2): CDHttpRespData<out Any>

}
