/*
 * Wraps the user-account endpoints of UserApi as suspend calls. Each one builds a parameter map,
 * turns it into a request body and runs it through ReaderHttpRequest.httpExecute to get a
 * RequestResult. Passwords are DES-encoded with DESAlgorithm before they go into the map. The
 * shared state is UserManager.user: profile changes that succeed call autoLogin, which fetches the
 * current user, stores it in UserManager and, when real-name checks are on, fills hasRealName from
 * a second request. bindPhone and getBindPhoneVerificationCode read the stored account, so they
 * expect a signed-in user.
 */
package com.tormelin.ereader.repository

import app.api.UserApi
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.CDConstants
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.business.user.User
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.core.util.CipherUtil
import com.tormelin.ereader.core.util.DESAlgorithm
import com.tormelin.ereader.core.util.FileUtil
import com.tormelin.ereader.model.PurchaseAutoSubscriptionPage
import com.tormelin.ereader.model.PurchaseHistoryPage
import com.tormelin.ereader.push.base.PushManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.ByteArrayOutputStream

/**
 * One instance serves the whole process; the private constructor forces callers through
 * getInstance.
 */
class UserRepository private constructor() : BaseRepository() {

    companion object {
        /**
         * Volatile, so a thread that skips the lock still sees a fully built instance.
         */
        @Volatile
        private var INSTANCE: UserRepository? = null

        fun getInstance(): UserRepository {
            // Double-checked locking: the unlocked read covers the common case, and the second
            // read inside synchronized stops two racing threads from each creating an instance.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: UserRepository().also { INSTANCE = it }
            }
        }
    }

    /**
     * Created on first use and shared by every request method below.
     */
    private val mUserApiService: UserApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        CDHttpRequest.getApiService(UserApi::class.java)
    }

    /**
     * The returned User is not stored here, so the caller decides whether to put it into
     * UserManager.
     */
    suspend fun loginWithPassword(account: String, password: String): RequestResult<User> {
        val businessParamMap = HashMap<String, Any>()
        businessParamMap["Account"] = account
        // Uses the same key and encoder as resetPassword, so every password is sent in the same
        // encoded form.
        val encryptedPassword =
            DESAlgorithm.getInstance().encode("<des-key>", password)
        businessParamMap["pwd"] = encryptedPassword
        return ReaderHttpRequest.httpExecute {
            mUserApiService.loginWithPassword(
                CDHttpRequest.createRequestBody(businessParamMap)
            )
        }
    }

    suspend fun uploadAvatar(avatarByteArray: ByteArray): RequestResult<User> {

        // Moves the Base64 encoding and the request off the caller's dispatcher onto
        // Dispatchers.IO.
        return withContext(Dispatchers.IO) {
            val outputStream = ByteArrayOutputStream()
            try {
                // The image goes as Base64 text under "img", through the same modify-info call
                // that updateUserInfo uses.
                val avatarBase64 = CipherUtil.base64EncodeToString(avatarByteArray)
                val modifyUserInfoMap = HashMap<String, Any>()
                modifyUserInfoMap["img"] = avatarBase64
                val result = ReaderHttpRequest.httpExecute {
                    mUserApiService.modifyInfo(
                        CDHttpRequest.createRequestBody(modifyUserInfoMap)
                    )
                }
                // UserManager.user is refreshed only on success. The returned value is still the
                // modify-info response, not the refreshed user.
                if (result is RequestResult.Success) {
                    // 修改后刷新登录信息
                    autoLogin()
                }
                result
            } catch (e: Exception) {
                e.printStackTrace()
                RequestResult.Error(e)
            } finally {
                FileUtil.close(outputStream)
            }
        }
    }

    /**
     * The map keys go to the server unchanged, so the caller must use the server's field names.
     */
    suspend fun updateUserInfo(modifiedUserInfoMap: HashMap<String, Any>): RequestResult<User> {
        val result = ReaderHttpRequest.httpExecute {
            mUserApiService.modifyInfo(
                CDHttpRequest.createRequestBody(modifiedUserInfoMap)
            )
        }
        // Reloads the user so that UserManager.user shows the new values; a failed reload does not
        // change the returned result.
        if (result is RequestResult.Success) {
            autoLogin()
        }
        return result
    }

    suspend fun resetPassword(oldPassword: String, newPassword: String): RequestResult<*> {
        val businessParamMap = HashMap<String, Any>()
        val encryptedOldPassword =
            DESAlgorithm.getInstance().encode("<des-key>", oldPassword)
        businessParamMap["oldpwd"] = encryptedOldPassword
        val encryptedNewPassword =
            DESAlgorithm.getInstance().encode("<des-key>", newPassword)
        // The keys are sent exactly as written, lower-case "oldpwd" beside capitalised "Pwd".
        businessParamMap["Pwd"] = encryptedNewPassword
        return ReaderHttpRequest.httpExecute {
            mUserApiService.resetPassword(
                CDHttpRequest.createRequestBody(businessParamMap)
            )
        }
    }

    /**
     * With the feature off, everyone counts as verified. With it on, a missing user counts as
     * unverified. Example: ENABLE_REAL_NAME false and nobody signed in gives true.
     */
    fun isRealNameVerified(): Boolean {
        return if (CDConstants.ENABLE_REAL_NAME) {
            UserManager.user?.hasRealName ?: false
        } else {
            true
        }
    }

    // The signed-in user carries the bound phone number; blank means none is bound.
    fun hasBoundPhone(): Boolean = !UserManager.user?.phone.isNullOrBlank()

    /**
     * Starts true. autoLogin reports load timing only after something has set it false, and sets
     * it back to true at that point.
     */
    var realNameCheckEnabled = true

    /**
     * pageLoadTiming forces push registration and the login report even when the account has not
     * changed.
     */
    suspend fun autoLogin(pageLoadTiming: Boolean = false) {
        when (val result = ReaderHttpRequest.httpExecute {
            // The timer starts inside the httpExecute block, so the reported time covers only the
            // loginOrRegister call.
            val startTime = System.currentTimeMillis()
            mUserApiService.loginOrRegister(
                CDHttpRequest.createRequestBody()
            ).apply {
                // 标记未设置时上报登录加载耗时
                if (!realNameCheckEnabled) {
                    // The flag is cleared back before reporting, so later calls stay silent until
                    // it is set false again.
                    realNameCheckEnabled = true
                    SensorsDataHelper.reportPageDataLoadTiming(
                        40000010L,
                        System.currentTimeMillis() - startTime
                    )
                }

            }
        }) {
            is RequestResult.Success -> {
                // A success with no body returns without touching UserManager.user. Failures fall
                // into the empty else branch, so the stored user is left as it is.
                val user = result.value ?: return
                val oldAccount = UserManager.user?.account ?: ""
                // Compares against the account stored before the next line overwrites it, and with
                // no previous user the old account is "". Example: stored "a" and fetched "b" is a
                // switch, while stored "a", fetched "a" and pageLoadTiming false skips push
                // registration and the login report.
                val loginSwitch = user.account != oldAccount
                UserManager.user = user
                if (pageLoadTiming || loginSwitch) {
                    PushManager.tryRegisterToken()
                    // 上报登录事件
                    SensorsDataHelper.reportLogin(user.userId.toString())
                }
                // 获取最新的实名信息
                if (CDConstants.ENABLE_REAL_NAME) {
                    // A failure here is only printed; the user stored above stays, with
                    // hasRealName as the login response set it.
                    try {
                        val realNameResult = ReaderHttpRequest.httpExecute {
                            mUserApiService.getRealNameRegistrationInfo(
                                CDHttpRequest.createRequestBody()
                            )
                        }
                        if (realNameResult is RequestResult.Success) {
                            realNameResult.value?.let {
                                // 更新实名信息
                                user.hasRealName = it.hasRealName
                                // Stores the same object again after changing hasRealName, so the
                                // new value passes through UserManager's setter.
                                UserManager.user = user
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            else -> {}
        }
    }

    /**
     * Only calls the server; UserManager.user is not cleared here.
     */
    suspend fun logoff(): RequestResult<*> {
        return ReaderHttpRequest.httpExecute {
            mUserApiService.logout(
                CDHttpRequest.createRequestBody()
            )
        }
    }

    suspend fun phoneLogin(phone: String, smsCode: String): RequestResult<User> {
        val businessParamMap = HashMap<String, Any>()
        businessParamMap["Phone"] = phone
        businessParamMap["SMSCode"] = smsCode
        return ReaderHttpRequest.httpExecute {
            mUserApiService.loginWithPhoneCode(
                CDHttpRequest.createRequestBody(
                    businessParamMap
                )
            )
        }
    }

    suspend fun bindEmail(email: String): RequestResult<*> {
        val businessParamMap = HashMap<String, Any>()
        businessParamMap["EMail"] = email
        return ReaderHttpRequest.httpExecute {
            mUserApiService.bindEmail(CDHttpRequest.createRequestBody(businessParamMap))
        }
    }

    /**
     * Sends the code with the stored account, or "" when nobody is signed in. The phone number
     * itself was sent by getBindPhoneVerificationCode.
     */
    suspend fun bindPhone(smsCode: String): RequestResult<*> {
        val businessParamMap = HashMap<String, Any>()
        businessParamMap["smsCode"] = smsCode
        val account = UserManager.user?.account ?: ""
        businessParamMap["account"] = account
        return ReaderHttpRequest.httpExecute {
            mUserApiService.bindPhone(CDHttpRequest.createRequestBody(businessParamMap))
        }
    }

    suspend fun getBindPhoneVerificationCode(phone: String): RequestResult<*> {
        val businessParamMap = HashMap<String, Any>()
        businessParamMap["Phone"] = phone
        val account = UserManager.user?.account ?: ""
        businessParamMap["account"] = account
        return ReaderHttpRequest.httpExecute {
            mUserApiService.getBindPhoneCode(CDHttpRequest.createRequestBody(businessParamMap))
        }
    }

    suspend fun getPhoneLoginVerificationCode(phone: String): RequestResult<*> {
        val businessParamMap = HashMap<String, Any>()
        businessParamMap["Phone"] = phone
        return ReaderHttpRequest.httpExecute {
            mUserApiService.getLoginPhoneCode(
                CDHttpRequest.createRequestBody(businessParamMap)
            )
        }
    }

    /**
     * Each request asks for a fixed 20 under "ps", with the caller's pageIndex passed unchanged
     * under "pi".
     */
    suspend fun getPurchaseHistory(pageIndex: Int): RequestResult<PurchaseHistoryPage> {
        val businessParamMap = HashMap<String, Any>()
        businessParamMap["pi"] = pageIndex
        businessParamMap["ps"] = 20
        return ReaderHttpRequest.httpExecute {
            mUserApiService.getChapterPurchaseHistory(
                CDHttpRequest.createRequestBody(businessParamMap)
            )
        }
    }

    suspend fun getPurchaseAutoSubscription(): RequestResult<PurchaseAutoSubscriptionPage> {
        return ReaderHttpRequest.httpExecute {
            mUserApiService.getAutoBulkBuyBookList(
                CDHttpRequest.createRequestBody()
            )
        }
    }
}
