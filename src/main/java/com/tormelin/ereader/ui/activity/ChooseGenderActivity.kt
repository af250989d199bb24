/*
 * Runs an onboarding screen where the user picks a gender by tapping one of two images and is then
 * sent on to MainActivity. The launcher packs an action string and a splash intent into extras,
 * doOnCreated reads them back, and handleChosen passes them to MainActivity.start. The chosen
 * value is sent through UserRepository.updateUserInfo and stored in SettingsPreferencesHelper only
 * when that request succeeds. A failed request still moves on to MainActivity.
 */
package com.tormelin.ereader.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import com.tormelin.ereader3.R
import com.tormelin.ereader.base.BaseBusActivity
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.business.prefs.SettingsPreferencesHelper
import com.tormelin.ereader.repository.UserRepository
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

import kotlinx.coroutines.launch

/**
 * 新手页面，选择性别
 */
class ChooseGenderActivity : BaseBusActivity(), View.OnClickListener {
    override fun getLayoutResId(): Int {
        return R.layout.activity_choose_gender
    }

    override fun initImmersionBar() {
        setupCommonImmersionBar()
    }

    private var splashIntent: Intent? = null
    private var actionStr: String = ""

    override fun doOnCreated(savedInstanceState: Bundle?) {
        // A missing extra becomes an empty string, so actionStr is non-null even when the launcher
        // passed null.
        actionStr = intent?.getStringExtra("ndActionStr") ?: ""

        // Any exception while reading the parcelable is treated as if the extra were absent,
        // leaving splashIntent null.
        splashIntent = try {
            intent?.getParcelableExtra("splashIntentData")
        } catch (e: Exception) {
            null
        }

        findViewById<ImageView>(R.id.manBtn).setOnClickListener(this)
        findViewById<ImageView>(R.id.womanBtn).setOnClickListener(this)
    }

    @SensorsDataInstrumented
    override fun onClick(v: View) {
        when (v.id) {
            R.id.manBtn -> {
                // Both images are updated so that only the tapped one shows as selected before the
                // request starts.
                findViewById<ImageView>(R.id.manBtn).isSelected = true
                findViewById<ImageView>(R.id.womanBtn).isSelected = false
                // manBtn sends 1 and womanBtn sends 2, converted to a string under the "sexy" key.
                handleChosen(1)
            }

            R.id.womanBtn -> {
                findViewById<ImageView>(R.id.manBtn).isSelected = false
                findViewById<ImageView>(R.id.womanBtn).isSelected = true
                handleChosen(2)
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    private fun handleChosen(gender: Int) {
        launch {
            val updateResult = UserRepository.getInstance()
                .updateUserInfo(hashMapOf<String, Any>("sexy" to gender.toString()))
            when (updateResult) {
                is RequestResult.Success -> {
                    // The local preference is written only on Success; the Error branch does
                    // nothing.
                    SettingsPreferencesHelper.chosenGender = gender
                }

                is RequestResult.Error -> {}
            }

            // Navigation runs after the request completes, whatever its result.
            MainActivity.start(
                this@ChooseGenderActivity,
                actionStr,
                splashIntent
            )
            finish()
        }
    }

    companion object ChooseGenderLauncher {
        fun start(context: Context?, actionStr: String?, splashIntent: Intent?) {
            context ?: return
            context.startActivity(
                Intent(
                    context,
                    ChooseGenderActivity::class.java
                ).apply {
                    putExtra("ndActionStr", actionStr)
                    putExtra("splashIntentData", splashIntent)
                })
        }
    }

    /**
     * super is not called, so a back press never finishes the activity, and the screen is left
     * only through handleChosen.
     */
    override fun onBackPressed() {
        // Back navigation is disabled on this page
    }
}
