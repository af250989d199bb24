/*
 * Drives the user-center screens by running each account request inside launchOnIO and reporting
 * its outcome through a LiveData field that the UI observes. Each public method calls one
 * UserRepository method, turns a RequestResult.Success into Result2.Success and a
 * RequestResult.Error into Result2.Failure, and posts it with postValue, because the work runs off
 * the main thread. Login and logoff also update UserManager and call AppBizUtils hooks before
 * posting, so observers see the new account state. The language-tip methods share one preference
 * key and one event-bus channel instead of calling the repository.
 */
package com.tormelin.ereader.viewmodel

import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.tormelin.ereader.base.Result2
import com.tormelin.ereader.core.base.BaseViewModel
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.business.user.User
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.repository.UserRepository
import com.tormelin.ereader.sharedprefs.AppPreferencesHelper
import com.tormelin.ereader.util.AppBizUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.ByteArrayOutputStream

class UserCenterViewModel : BaseViewModel() {

    /**
     * Created on first use, and the same instance is used by every method except refreshLogin.
     */
    private val repository by lazy {
        UserRepository.getInstance()
    }

    /**
     * 用户信息观察
     */
    val userObservable: LiveData<User> = UserManager.userObservable

    /**
     * 登录结果
     */
    val loginResultObservable by lazy {
        // Shared by phoneLogin and loginWithPassword, so an observer cannot tell which login
        // produced a value.
        MutableLiveData<Result2<User>>()
    }

    /**
     * 用户信息修改结果
     */
    val userInfoModifyObservable by lazy {
        // Shared by uploadAvatar and updateUserInfo, so both report into the same stream.
        MutableLiveData<Result2<User>>()
    }

    /**
     * 获取手机验证码结果
     */
    val getPhoneVerificationCodeObservable by lazy {
        // Shared by getPhoneLoginVerificationCode and getBindPhoneVerificationCode.
        MutableLiveData<Result2<String>>()
    }

    /**
     * 绑定手机号码结果
     */
    val bindPhoneResultObservable by lazy {
        MutableLiveData<Result2<String>>()
    }

    /**
     * 重置密码结果
     */
    val resetPasswordResultObservable by lazy {
        MutableLiveData<Result2<String>>()
    }

    /**
     * 绑定邮箱结果
     */
    val bindEmailResultObservable by lazy {
        MutableLiveData<Result2<String>>()
    }

    /**
     * 修改语言结果
     */
    val changeLanguageTipObservable by lazy {
        // Holds whether the tip was already clicked, which is the inverse of the visibility flag
        // sent on the event bus.
        MutableLiveData<Boolean>()
    }

    /**
     * 注销结果
     */
    val logoffObservable by lazy {
        MutableLiveData<Boolean>()
    }

    /**
     * 更新用户头像
     */
    fun uploadAvatar(contentResolver : ContentResolver, uri : Uri) {
        launchOnIO {
            try {
                // Any exception here, such as a failure to open the stream, reaches the catch
                // below and posts a Failure. A null bitmap from an unreadable image posts nothing,
                // so the observer gets no value at all.
                val photo = BitmapFactory.decodeStream(contentResolver.openInputStream(uri))
                if (photo != null && !photo.isRecycled) {
                    val output = ByteArrayOutputStream()
                    // Re-encodes the image as JPEG at quality 100 in memory, whatever its source
                    // format, and uploads the whole byte array in one request.
                    photo.compress(Bitmap.CompressFormat.JPEG, 100, output)
                    val bytes = output.toByteArray()

                    val result = repository.uploadAvatar(bytes)
                    // A result that is neither Success nor Error posts nothing. The same
                    // two-branch pattern is used in every method below.
                    if (result is RequestResult.Success) {
                        userInfoModifyObservable.postValue(Result2.Success(result.value))
                    } else if (result is RequestResult.Error) {
                        userInfoModifyObservable.postValue(Result2.Failure(result.exception))
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                userInfoModifyObservable.postValue(Result2.Failure(e))
            }
        }
    }

    /**
     * 更新用户信息
     */
    fun updateUserInfo(modifyUserInfoMap : HashMap<String, Any>) {
        launchOnIO {
            // The map is sent to the repository as given. The updated User comes back on the same
            // stream that uploadAvatar uses.
            val result = repository.updateUserInfo(modifyUserInfoMap)
            if (result is RequestResult.Success) {
                userInfoModifyObservable.postValue(Result2.Success(result.value))
            } else if (result is RequestResult.Error) {
                userInfoModifyObservable.postValue(Result2.Failure(result.exception))
            }
        }
    }

    /**
     * 重置密码
     */
    fun resetPassword(oldPassword: String, newPassword: String) {
        launchOnIO {
            val result = repository.resetPassword(oldPassword, newPassword)
            if (result is RequestResult.Success) {
                // Success is posted before autoLogin runs, so the UI may react before the session
                // has been refreshed. The return value of autoLogin is not checked.
                resetPasswordResultObservable.postValue(Result2.Success(result.description))
                repository.autoLogin()
            } else if (result is RequestResult.Error) {
                resetPasswordResultObservable.postValue(Result2.Failure(result.exception))
            }
        }
    }

    /**
     * 刷新登录
     */
    fun refreshLogin() {
        launchOnIO {
             // Fire-and-forget: the outcome is not posted to any observable, so callers rely on
             // UserManager.userObservable to see changes.
             UserRepository.getInstance().autoLogin()
        }
    }

    /**
     * 手机登录
     */
    fun phoneLogin(phone : String, verificationCode : String) {
        launchOnIO {
            val result = repository.phoneLogin(phone, verificationCode)
            if (result is RequestResult.Success) {
                // The user is stored before the post-change hook and the post, so code that runs
                // in AppBizUtils or in the observer already sees the new account.
                UserManager.user = result.value
                AppBizUtils.afterUserChangedGetNew()
                loginResultObservable.postValue(Result2.Success(result.value))
            } else if (result is RequestResult.Error) {
                loginResultObservable.postValue(Result2.Failure(result.exception))
            }
        }
    }

    /**
     * 注销
     */
    fun logoffAccount() {
        launchOnIO {
            val result = repository.logoff()
            if (result is RequestResult.Success) {
                // Old-account data is cleared first, then the hook that loads the new account's
                // data runs, and only after that are observers told true.
                AppBizUtils.afterUserChangedClearOld()
                AppBizUtils.afterUserChangedGetNew()
                logoffObservable.postValue(true)
            } else if (result is RequestResult.Error) {
                val message = result.exception?.message
                if (!message.isNullOrBlank()) {
                    // Toasts have to be shown on the main thread, so this switches from the IO
                    // context. A blank or missing message shows no toast, but false is still
                    // posted.
                    withContext(Dispatchers.Main) {
                        ToastUtil.showToast(
                            CDApplication.RESOURCE_CONTEXT,
                            message
                        )
                    }
                }
                logoffObservable.postValue(false)
            }
        }
    }

    /**
     * 账号登录
     */
    fun loginWithPassword(account : String, password : String) {
        launchOnIO {
            val result = repository.loginWithPassword(account, password)
            if (result is RequestResult.Success) {
                // Same order as phoneLogin: store the user, run the hook, then post.
                UserManager.user = result.value
                AppBizUtils.afterUserChangedGetNew()
                loginResultObservable.postValue(Result2.Success(result.value))
            } else if (result is RequestResult.Error) {
                loginResultObservable.postValue(Result2.Failure(result.exception))
            }
        }
    }

    /**
     * 获取手机验证码
     */
    fun getPhoneLoginVerificationCode(phone : String) {
        launchOnIO {
            val result = repository.getPhoneLoginVerificationCode(phone)
            if (result is RequestResult.Success) {
                // Success carries the response description, not a User, for both verification-code
                // requests.
                getPhoneVerificationCodeObservable.postValue(Result2.Success(result.description))
            } else if (result is RequestResult.Error) {
                getPhoneVerificationCodeObservable.postValue(Result2.Failure(result.exception))
            }
        }
    }

    /**
     * 获取绑定手机验证码
     */
    fun getBindPhoneVerificationCode(phone: String) {
        launchOnIO {
            val result = repository.getBindPhoneVerificationCode(phone)
            if (result is RequestResult.Success) {
                getPhoneVerificationCodeObservable.postValue(Result2.Success(result.description))
            } else if (result is RequestResult.Error) {
                getPhoneVerificationCodeObservable.postValue(Result2.Failure(result.exception))
            }
        }
    }

    /**
     * 绑定手机号
     */
    fun bindPhone(verificationCode : String) {
        launchOnIO {
            val result = repository.bindPhone(verificationCode)
            if (result is RequestResult.Success) {
                // As with resetPassword, the result is posted first and autoLogin then refreshes
                // the stored user without reporting back.
                bindPhoneResultObservable.postValue(Result2.Success(result.description))
                repository.autoLogin()
            } else if (result is RequestResult.Error) {
                bindPhoneResultObservable.postValue(Result2.Failure(result.exception))
            }
        }
    }

    /**
     * 绑定邮箱
     */
    fun bindEmail(email : String) {
        launchOnIO {
            val result = repository.bindEmail(email)
            if (result is RequestResult.Success) {
                // The new email shows up in UserManager only after autoLogin completes.
                bindEmailResultObservable.postValue(Result2.Success(result.description))
                repository.autoLogin()
            } else if (result is RequestResult.Error) {
                bindEmailResultObservable.postValue(Result2.Failure(result.exception))
            }
        }
    }

    /**
     *显示修改语言Tip
     */
    fun checkChangeLanguageTip() {
        launchOnIO {
            // The flag defaults to false, so before any click the event bus gets true (show the
            // tip) and changeLanguageTipObservable gets false.
            val hasClickChangeLanguage = AppPreferencesHelper.appBizConfigPrefs
                .getBoolean("userCenterHasClickChangeLanguage", false)
            // The bus value is the inverse of the stored flag: stored true gives bus false, hiding
            // the tip.
            LiveEventBus.get<Boolean>("userCenterChangeLanguageTipVisible").post(!hasClickChangeLanguage)
            changeLanguageTipObservable.postValue(hasClickChangeLanguage)
        }
    }

    /**
     *Tip点击后不再显示
     */
    fun changeLanguageTipClick() {
        launchOnIO {
            // The flag is stored first so that a later checkChangeLanguageTip also hides the tip.
            // The two posts then match what that check would send for a stored true.
            AppPreferencesHelper.appBizConfigPrefs.putBoolean("userCenterHasClickChangeLanguage", true)
            LiveEventBus.get<Boolean>("userCenterChangeLanguageTipVisible").post(false)
            changeLanguageTipObservable.postValue(true)
        }
    }

}
