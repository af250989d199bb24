/*
 * Runs one coroutine at creation that signs in, fetches the app-open ad config, waits briefly for
 * the ad and then shows it. The route onward runs only from the ad's show callback, which calls
 * openNext. openNext starts the next screen and finishes this one, so Back does not return to the
 * splash.
 */
package com.tormelin.ereader.ui.activity

import android.os.Bundle
import com.tormelin.ereader.base.BaseBusActivity
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.business.prefs.SettingsPreferencesHelper
import com.tormelin.ereader.repository.ActivitiesManager
import com.tormelin.ereader.repository.UserRepository
import com.tormelin.ereader.util.AdMobAdsUtils
import com.tormelin.ereader.util.AdMobAppOpenManager
import com.tormelin.ereader3.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * The launcher. It signs the saved account (or a new visitor) in, since the gender choice and the
 * shelf need its session, and shows the server's app-open ad (advertise/getSplashAd) once loaded,
 * waiting at most three seconds. Then a new user (no gender chosen yet) goes to the gender choice
 * first, everyone else to the main screen; the nd action of a link and this launch intent (a
 * push's extras) go along.
 */
class SplashActivity : BaseBusActivity() {
    override fun getLayoutResId(): Int = R.layout.activity_splash

    override fun doOnCreated(savedInstanceState: Bundle?) {
        launch {
            // The sign-in is called before the ad request, so the later calls run after it.
            UserRepository.getInstance().autoLogin(true)
            // Any result other than Success becomes null through the safe cast. The unit id is
            // then null too, so the wait below is skipped.
            val splashAd = ActivitiesManager.getActivitiesRepository().getSplashAd() as? RequestResult.Success
            val unitId = splashAd?.value?.adMobAppOpenAdList?.firstOrNull()?.unitID
            if (!unitId.isNullOrBlank()) {
                AdMobAdsUtils.setAppOpenUnitId(unitId)
                // Checks every 100 ms. withTimeoutOrNull stops the loop after 3000 ms, which is at
                // most about 30 checks, even if no ad loaded. The null it returns on timeout is
                // ignored.
                withTimeoutOrNull(3000) { while (!AdMobAdsUtils.isAppOpenAdAvailable()) delay(100) }
            }
            // Called even when no unit id was set or the wait timed out. Leaving the splash
            // depends on this callback calling openNext.
            AdMobAdsUtils.showAppOpenAd(this@SplashActivity, AdMobAppOpenManager.AdShowCallback { openNext() })
        }
    }

    private fun openNext() {
        val actionStr = intent?.dataString
        // A gender still equal to the default value means none has been chosen yet.
        if (SettingsPreferencesHelper.chosenGender == SettingsPreferencesHelper.DEF_CHOSEN_GENDER) {
            ChooseGenderActivity.start(this, actionStr, intent)
        } else {
            MainActivity.start(this, actionStr, intent)
        }
        finish()
    }
}
