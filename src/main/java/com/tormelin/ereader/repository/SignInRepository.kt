/*
 * Puts the user account API behind one shared instance: each method builds a parameter map, sends
 * it through httpExecute on the lazily created UserApi service and hands the RequestResult back to
 * the caller. Calls that change the account (password or SMS login, profile edit, avatar upload)
 * run refreshUser after a success, so UserManager.user is updated before the caller sees the
 * result. In this file refreshUser is the only writer of UserManager.user, and other methods read
 * the current account from it.
 */
package com.tormelin.ereader.repository

import app.api.UserApi
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.CDConstants
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.business.http.httpExecute
import com.tormelin.ereader.core.business.user.User
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.core.kt.coroutine.CoroutineUtil
import com.tormelin.ereader.core.util.CipherUtil
import com.tormelin.ereader.core.util.DESAlgorithm
import com.tormelin.ereader.core.util.FileUtil
import com.tormelin.ereader.model.PurchaseAutoSubscriptionPage
import com.tormelin.ereader.model.PurchaseHistoryPage
import com.tormelin.ereader.push.base.PushManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.ByteArrayOutputStream

class SignInRepository private constructor() : ReaderRepositoryBase() {
    companion object {
        /**
         * Volatile together with the second null check inside synchronized makes sure only one
         * instance is ever built, even when several threads call getInstance at once.
         */
        @Volatile
        private var INSTANCE: SignInRepository? = null
        
        fun getInstance(): SignInRepository {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: SignInRepository().also { INSTANCE = it }
            }
        }
    }

    private val ioScope: CoroutineScope by lazy { CoroutineUtil.ioCoroutineScope() }

    /**
     * SYNCHRONIZED makes sure that concurrent first calls create only one UserApi service.
     */
    private val apiService: UserApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        CDHttpRequest.getApiService(UserApi::class.java)
    }
    
    /**
     * 刷新用户信息**
     */
    suspend fun refreshUser(force: Boolean = false) {
        // Any non-Success result, or a Success with a null value, leaves UserManager.user
        // unchanged and reports nothing.
        when (val result = httpExecute { apiService.loginOrRegister(CDHttpRequest.createRequestBody()) }) {
            is RequestResult.Success -> {
                result.value?.let { user ->
                    val oldAccount = UserManager.user?.account ?: ""
                    val accountChanged = user.account != oldAccount

                    // The cached user is replaced on every successful refresh, even when the
                    // account is the same.
                    UserManager.user = user

                    // 只在账号变化或强制刷新时重新注册推送和设置用户ID
                    if (force || accountChanged) {
                        // Push registration and login reporting run only on a forced refresh or an
                        // account switch; the login methods call refreshUser without force, so
                        // signing in again with the same account skips both.
                        PushManager.tryRegisterToken()
                        SensorsDataHelper.reportLogin(user.userId.toString())
                    }

                    /** 获取实名信息 */
                    if (CDConstants.ENABLE_REAL_NAME) {
                        try {
                            // Real-name status needs a second request; if it fails or returns
                            // null, hasRealName keeps whatever the login response held.
                            when (val realNameResult = httpExecute { apiService.getRealNameRegistrationInfo(CDHttpRequest.createRequestBody()) }) {
                                is RequestResult.Success -> {
                                    realNameResult.value?.let { realNameInfo ->
                                        user.hasRealName = realNameInfo.hasRealName
                                        // Written back after the flag is set, so UserManager.user
                                        // ends up holding the object with the real-name status.
                                        UserManager.user = user
                                    }
                                }

                                else -> {}
                            }
                        } catch (e: Exception) {
                            // Errors in the real-name lookup are printed and swallowed, so the
                            // user already stored above is kept.
                            e.printStackTrace()
                        }
                    }
                }
            }

            else -> {
                // 信息获取失败不提示
            }
        }
    }

    /**
     * 检查是否已实名验证
     */
    fun isRealNameVerified(): Boolean {
        // When the real-name feature is off, every user counts as verified, including when no user
        // is signed in.
        return if (CDConstants.ENABLE_REAL_NAME) {
            UserManager.user?.hasRealName == true
        } else {
            true // 未开启实名功能，直接返回true
        }
    }
    
    /**
     * 密码登录**
     */
    suspend fun loginByPassword(
        account: String,
        password: String
    ): RequestResult<User> {
        val pwdMap = HashMap<String, Any>()
        pwdMap["Account"] = account
        // Only the password is DES-encoded, with the same key string used by changePassword; the
        // account is sent as is.
        pwdMap["pwd"] = DESAlgorithm.getInstance().encode("DES_KEY_PLACEHOLDER", password)
        // The request result is returned unchanged; on success refreshUser finishes first, so the
        // caller already sees the refreshed UserManager.user.
        return httpExecute {
            apiService.loginWithPassword(CDHttpRequest.createRequestBody(pwdMap))
        }.also { result ->
            // 登录成功后刷新用户信息
            when (result) {
                is RequestResult.Success -> refreshUser()
                else -> {}
            }
        }
    }
    
    /**
     * 验证码登录**
     */
    suspend fun loginBySms(phone: String, smsCode: String): RequestResult<User> {
        val smsParam = HashMap<String, Any>()
        smsParam["Phone"] = phone
        smsParam["SMSCode"] = smsCode
        // Same flow as loginByPassword, but phone and code are sent without encoding.
        return httpExecute {
            apiService.loginWithPhoneCode(CDHttpRequest.createRequestBody(smsParam))
        }.also { result ->
            // 登录成功后刷新用户信息
            when (result) {
                is RequestResult.Success -> refreshUser()
                else -> {}
            }
        }
    }
    
    /**
     * 更新用户信息
     */
    suspend fun updateUserInfo(modifiedUserInfoMap: HashMap<String, Any>): RequestResult<User> {
        return httpExecute {
            // The caller's map is sent as the request body without any checks, so its keys must
            // match what modifyInfo expects.
            apiService.modifyInfo(CDHttpRequest.createRequestBody(modifiedUserInfoMap))
        }.also { result ->
            // 更新成功后刷新用户信息
            when (result) {
                is RequestResult.Success -> refreshUser()
                else -> {}
            }
        }
    }

    /**
     * 上传头像
     */
    suspend fun uploadAvatar(avatar: ByteArray): RequestResult<User> {
        // Base64 encoding of the image runs on the IO dispatcher, and the request goes to the same
        // modifyInfo endpoint as updateUserInfo, under the key "img".
        return withContext(Dispatchers.IO) {
            val output = ByteArrayOutputStream()
            try {
                val base64Avatar = CipherUtil.base64EncodeToString(avatar)
                val imgParam = HashMap<String, Any>()
                imgParam["img"] = base64Avatar
                val result = httpExecute { apiService.modifyInfo(CDHttpRequest.createRequestBody(imgParam)) }
                if (result is RequestResult.Success) {
                    refreshUser()
                }
                result
            } catch (e: Exception) {
                // Exceptions from encoding, the request or the refresh are turned into a
                // RequestResult.Error instead of being thrown to the caller.
                e.printStackTrace()
                RequestResult.Error(e)
            } finally {
                FileUtil.close(output)
            }
        }
    }
    
    /**
     * 请求绑定手机号验证码
     */
    suspend fun requestBindSmsCode(phone: String): RequestResult<*> {
        val param = HashMap<String, Any>()
        param["Phone"] = phone
        // With no signed-in user the account is sent as an empty string.
        param["account"] = UserManager.user?.account ?: ""
        return httpExecute {
            apiService.getBindPhoneCode(CDHttpRequest.createRequestBody(param))
        }
    }
    
    /**
     * 登录获取验证码**
     */
    suspend fun requestLoginSmsCode(phone: String): RequestResult<*> {
        val param = HashMap<String, Any>()
        param["Phone"] = phone
        return httpExecute {
            apiService.getLoginPhoneCode(CDHttpRequest.createRequestBody(param))
        }
    }
    
    /**
     * 验证手机号验证码
     */
    suspend fun verifyBindSmsCode(smsCode: String): RequestResult<*> {
        val param = HashMap<String, Any>()
        param["smsCode"] = smsCode
        // Same account fallback as requestBindSmsCode.
        param["account"] = UserManager.user?.account ?: ""
        return httpExecute {
            apiService.bindPhone(CDHttpRequest.createRequestBody(param))
        }
    }
    
    /**
     * 修改密码
     */
    suspend fun changePassword(oldPassword: String, newPassword: String): RequestResult<*> {
        val pwdMap = HashMap<String, Any>()
        // Both old and new passwords are encoded with the same key string that loginByPassword
        // uses.
        pwdMap["oldpwd"] = DESAlgorithm.getInstance().encode("DES_KEY_PLACEHOLDER", oldPassword)
        pwdMap["Pwd"] = DESAlgorithm.getInstance().encode("DES_KEY_PLACEHOLDER", newPassword)
        return httpExecute { apiService.resetPassword(CDHttpRequest.createRequestBody(pwdMap)) }
    }
    
    /**
     * 绑定邮箱提交
     */
    suspend fun bindEmail(email: String): RequestResult<*> {
        val paramMap = HashMap<String, Any>()
        paramMap["EMail"] = email
        return httpExecute { apiService.bindEmail(CDHttpRequest.createRequestBody(paramMap)) }
    }

    /**
     * 获取购买历史
     */
    suspend fun getPurchaseHistory(page: Int): RequestResult<PurchaseHistoryPage> {
        val paramMap = HashMap<String, Any>()
        // The caller's page goes under "pi", and "ps" is always 20.
        paramMap["pi"] = page
        paramMap["ps"] = 20
        return httpExecute { apiService.getChapterPurchaseHistory(CDHttpRequest.createRequestBody(paramMap)) }
    }

    /**
     * 获取自动续费信息
     */
    suspend fun getPurchaseAutoSubscription(): RequestResult<PurchaseAutoSubscriptionPage> {
        // Sent with an empty parameter map.
        return httpExecute { apiService.getAutoBulkBuyBookList(CDHttpRequest.createRequestBody()) }
    }
}
