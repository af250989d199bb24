/*
 * Runs user account operations (login, profile edits, avatar upload, phone and email binding,
 * password reset) through UserRepository and reports each result through LiveData. Each operation
 * starts work with launchOnIO, awaits one repository call, and maps RequestResult.Success to
 * Outcome.Message and RequestResult.Error to Outcome.Failure before posting it. Several operations
 * share one observable, so observers see the latest result from whichever call finished last.
 * After a successful phone bind, password reset or email bind, the repository's autoLogin is
 * called. currentUser simply exposes UserManager's user stream.
 */
package com.tormelin.ereader.viewmodel

import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.tormelin.ereader.base.Outcome
import com.tormelin.ereader.core.base.BaseViewModel
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.business.user.User
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.repository.UserRepository
import java.io.ByteArrayOutputStream

class UserViewModel : BaseViewModel() {

    /**
     * Resolved from the singleton on first access, not at construction.
     */
    private val repository: UserRepository by lazy {
        UserRepository.getInstance()
    }

    /**
     * Read once when the view model is created; currentUser returns this same instance on every
     * access.
     */
    private val userObservable: LiveData<User> = UserManager.userObservable

    val currentUser: LiveData<User>
        get() {
            return userObservable
        }

    fun autoLogin() {
        launchOnIO {
            // Nothing is posted from here, so callers get no completion signal through this view
            // model.
            UserRepository.getInstance().autoLogin()
        }
    }

    //<editor-fold desc="登录注册">
    val loginResultObservable: MutableLiveData<Outcome<User>> by lazy {
        MutableLiveData<Outcome<User>>()
    }

    // login with account and password
    fun loginWithPassword(account: String, password: String) {
        launchOnIO {
            val result = repository.loginWithPassword(account, password)
            when (result) {
                is RequestResult.Success -> {
                    // postValue is used because this runs off the main thread, and if two values
                    // are posted before the main thread handles them, only the later one is
                    // delivered.
                    loginResultObservable.postValue(Outcome.Message(result.value))
                }

                is RequestResult.Error -> {
                    loginResultObservable.postValue(Outcome.Failure(result.exception))
                }
            }
        }
    }

    fun phoneLogin(phone: String, verificationCode: String) {
        launchOnIO {
            val result = repository.phoneLogin(phone, verificationCode)
            when (result) {
                is RequestResult.Success -> {
                    loginResultObservable.postValue(Outcome.Message(result.value))
                }

                is RequestResult.Error -> {
                    loginResultObservable.postValue(Outcome.Failure(result.exception))
                }
            }
        }
    }
    //</editor-fold>

    //<editor-fold desc="user info modify">
    val userInfoModifyObservable: MutableLiveData<Outcome<User>> by lazy {
        MutableLiveData<Outcome<User>>()
    }

    fun updateUserInfo(modifyUserInfoMap: HashMap<String, Any>) {
        launchOnIO {
            when (val result = repository.updateUserInfo(modifyUserInfoMap)) {
                is RequestResult.Success -> {
                    userInfoModifyObservable.postValue(Outcome.Message(result.value))
                }

                is RequestResult.Error -> {
                    userInfoModifyObservable.postValue(Outcome.Failure(result.exception))
                }
            }
        }
    }

    /**
     * Decodes the picked image, re-encodes it as JPEG in memory and uploads the bytes, reporting
     * on userInfoModifyObservable like updateUserInfo does.
     */
    fun uploadAvatar(contentResolver: ContentResolver, uri: Uri) {
        launchOnIO {
            try {
                val inputStream = contentResolver.openInputStream(uri)
                val bitmap = BitmapFactory.decodeStream(inputStream)
                // An image that fails to decode ends the coroutine without posting anything, so
                // the observer receives no result for that attempt.
                if (bitmap == null || bitmap.isRecycled) return@launchOnIO
                val outputStream = ByteArrayOutputStream()
                // Quality 100 keeps the largest JPEG output, and the whole encoded image is held
                // in memory as one byte array before upload.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
                val byteArray = outputStream.toByteArray()
                when (val result = repository.uploadAvatar(byteArray)) {
                    is RequestResult.Success -> {
                        userInfoModifyObservable.postValue(Outcome.Message(result.value))
                    }

                    is RequestResult.Error -> {
                        userInfoModifyObservable.postValue(Outcome.Failure(result.exception))
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                userInfoModifyObservable.postValue(Outcome.Failure(e))
            }
        }
    }
    //</editor-fold>

    //<editor-fold desc="phone">
    val getPhoneVerificationCodeObservable: MutableLiveData<Outcome<String>> by lazy {
        MutableLiveData<Outcome<String>>()
    }

    fun getPhoneLoginVerificationCode(phone: String) {
        launchOnIO {
            when (val result = repository.getPhoneLoginVerificationCode(phone)) {
                is RequestResult.Success -> {
                    // Success posts the response description rather than a value, falling back to
                    // an empty string when it is null.
                    getPhoneVerificationCodeObservable.postValue(Outcome.Message(result.description ?: ""))
                }

                is RequestResult.Error -> {
                    getPhoneVerificationCodeObservable.postValue(Outcome.Failure(result.exception))
                }
            }
        }
    }

    fun getBindPhoneVerificationCode(phone: String) {
        launchOnIO {

            when (val result = repository.getBindPhoneVerificationCode(phone)) {
                is RequestResult.Success -> {
                    getPhoneVerificationCodeObservable.postValue(Outcome.Message(result.description ?: ""))
                }

                is RequestResult.Error -> {
                    getPhoneVerificationCodeObservable.postValue(Outcome.Failure(result.exception))
                }
            }
        }
    }

    /**
     * Receives only the bindPhone outcome.
     */
    val bindPhoneResultObservable: MutableLiveData<Outcome<String>> by lazy {
        MutableLiveData<Outcome<String>>()
    }

    fun bindPhone(verificationCode: String) {
        launchOnIO {
            when (val result = repository.bindPhone(verificationCode)) {
                is RequestResult.Success -> {
                    bindPhoneResultObservable.postValue(Outcome.Message(result.description ?: ""))
                    // The message is posted before autoLogin runs, so observers may react before
                    // the refreshed user arrives.
                    repository.autoLogin()
                }

                is RequestResult.Error -> {
                    bindPhoneResultObservable.postValue(Outcome.Failure(result.exception))
                }
            }
        }
    }
    //</editor-fold>

    //<editor-fold desc="password">
    val resetPasswordResultObservable: MutableLiveData<Outcome<String>> by lazy {
        // Receives only the resetPassword outcome.
        MutableLiveData<Outcome<String>>()
    }

    fun resetPassword(oldPassword: String, newPassword: String) {
        launchOnIO {
            when (val result = repository.resetPassword(oldPassword, newPassword)) {
                is RequestResult.Success -> {
                    resetPasswordResultObservable.postValue(Outcome.Message(result.description ?: ""))
                    // Called only after a successful reset. An error posts the failure and skips
                    // autoLogin.
                    repository.autoLogin()
                }

                is RequestResult.Error -> {
                    resetPasswordResultObservable.postValue(Outcome.Failure(result.exception))
                }
            }
        }
    }
    //</editor-fold>

    val bindEmailResultObservable: MutableLiveData<Outcome<String>> by lazy {
        // Receives only the bindEmail outcome.
        MutableLiveData<Outcome<String>>()
    }

    fun bindEmail(email: String) {
        launchOnIO {
            when (val result = repository.bindEmail(email)) {
                is RequestResult.Success -> {
                    bindEmailResultObservable.postValue(Outcome.Message(result.description ?: ""))
                    // As with bindPhone, the result is posted first and then autoLogin runs in the
                    // same coroutine.
                    repository.autoLogin()
                }

                is RequestResult.Error -> {
                    bindEmailResultObservable.postValue(Outcome.Failure(result.exception))
                }
            }
        }
    }
}
