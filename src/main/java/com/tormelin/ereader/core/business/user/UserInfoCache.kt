/*
 * Keeps the current user in memory, saved as JSON under the "user" account preference and
 * published through LiveData. The getter parses the stored JSON only while nothing is cached. The
 * setter stamps the update time, then updates memory, observers and storage.
 */
package com.tormelin.ereader.core.business.user

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson

/**
 * 用户信息缓存
 */
object UserInfoCache {

    private var userInfoJsonStr by AccountCache("user", "")

    private var cachedUserInfo: User? = null;

    private val userInfoLiveData = MutableLiveData<User?>()

    val liveData: LiveData<User?>
        get() {
            return userInfoLiveData
        }

    var userInfo: User?
        get() {
            if (cachedUserInfo == null) {
                if (!userInfoJsonStr.isNullOrEmpty()) {
                    try {
                        cachedUserInfo = Gson().fromJson(userInfoJsonStr, User::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // A parse failure leaves the cache empty, so the next read tries parsing
                        // again.
                        return null
                    }
                }
            }
            return cachedUserInfo
        }
        set(value) {
            value?.lastUpdateTime = System.currentTimeMillis()
            cachedUserInfo = value
            userInfoLiveData.postValue(value)
            // Setting null stores an empty string, which the getter reads as no user.
            userInfoJsonStr = value?.let { Gson().toJson(it) } ?: ""
        }
}
