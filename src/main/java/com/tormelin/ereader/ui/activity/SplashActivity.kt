package com.tormelin.ereader.ui.activity

import android.os.Bundle
import com.tormelin.ereader.base.BaseBusActivity
import com.tormelin.ereader.core.business.prefs.SettingsPreferencesHelper
import com.tormelin.ereader.repository.UserRepository
import com.tormelin.ereader3.R
import kotlinx.coroutines.launch

/**
 * The launcher. It signs the saved account (or a new visitor) in, since the gender choice and the
 * shelf need its session. Then a new user (no gender chosen yet) goes to the gender choice first,
 * everyone else to the main screen; the nd action of a link and this launch intent (a push's
 * extras) go along.
 */
class SplashActivity : BaseBusActivity() {
    override fun getLayoutResId(): Int = R.layout.activity_splash

    override fun doOnCreated(savedInstanceState: Bundle?) {
        launch {
            UserRepository.getInstance().autoLogin(true)
            val actionStr = intent?.dataString
            if (SettingsPreferencesHelper.chosenGender == SettingsPreferencesHelper.DEF_CHOSEN_GENDER) {
                ChooseGenderActivity.start(this@SplashActivity, actionStr, intent)
            } else {
                MainActivity.start(this@SplashActivity, actionStr, intent)
            }
            finish()
        }
    }
}
