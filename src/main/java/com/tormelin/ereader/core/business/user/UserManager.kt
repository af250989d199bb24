/*
 * Keeps the current user in memory and persists it as JSON in the account preferences. Reading
 * user parses the stored JSON on first use. Assigning it stamps lastUpdateTime, notifies
 * observers, pushes identity fields to CDComponent, refreshes SensorsDataHelper, and saves the
 * JSON, or an empty string for null.
 */
package com.tormelin.ereader.core.business.user

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.tormelin.component.core.CDComponent
import com.tormelin.ereader.core.business.CDId
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.google.gson.Gson

/**
 * 用户管理类
 */
object UserManager {

    private var userInfoJsonStr by AccountPrefsDelegate(AccountPrefsDelegate.KEY_USER_INFO, "")

    private val _userObservable = MutableLiveData<User>()
    val userObservable: LiveData<User> = _userObservable

    var user: User? = null
        get() = field ?: run {
            // An empty string means nothing is stored; if parsing fails the field stays null and
            // the next read tries again.
            if (userInfoJsonStr.isNotEmpty()) {
                try {
                    field = Gson().fromJson(userInfoJsonStr, User::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            field
        }
        set(u) {
            u?.also { it.lastUpdateTime = System.currentTimeMillis() }
            field = u
            // Assigning null posts nothing, so observers keep seeing the previous user.
            u?.let { _userObservable.postValue(it) }

            CDComponent.getInstance().apply {
                setUserId(u?.userId?.toString() ?: "")
                setUserNickname(u?.nickname ?: "")
                setUserHeadUrl(u?.headImgUrl ?: "")
                setUserHeadFrameUrl(u?.headFrameUrl ?: "")
                setSid(CDId.userSession)
            }

            SensorsDataHelper.ensureCommonProperties()

            userInfoJsonStr = u?.let { Gson().toJson(it) } ?: ""
        }

}
