/*
 * Builds the about screen: a back button, a title, the version name, and a version code that stays
 * hidden until it is revealed by rapid taps. It also shows or hides the QQ row according to
 * CDConstants.IS_ABROAD and clears cached reading data on request.
 */
package com.tormelin.ereader.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.View

import com.tormelin.ereader3.R
import com.tormelin.ereader.base.BaseBusActivity
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.CDConstants
import com.tormelin.ereader.core.component.util.AppInfoUtils
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.web.CDWebView
import com.tormelin.ereader.util.AppBizUtils

import kotlinx.android.synthetic.main.activity_about.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AboutActivity : BaseBusActivity(), View.OnClickListener {
    /**
     * Holds the uptime of the last 20 taps on the version text, oldest at index 0 and newest at
     * the end.
     */
    private var clickTimes = LongArray(20)

    companion object {
        // A null context makes this a no-op.
        fun start(ctx: Context?){
            ctx?:return

            val intent = Intent(ctx,AboutActivity::class.java)
            ctx.startActivity(intent)
        }
    }

    override fun doOnCreated(savedInstanceState: Bundle?) {
        backBtn.setOnClickListener(this)

        titleView.text = getString(R.string.about_us)
        versionView.text = getString(R.string.app_version_prefix, AppInfoUtils.getVersionName(this))
        // Shows the version code after 20 taps within 30 seconds
        versionView.setOnClickListener {
            try {
                // Shifts left to drop the oldest tap before the newest is stored at the end.
                System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.size - 1)
                clickTimes[clickTimes.size - 1] = SystemClock.uptimeMillis()
                // For example, if the first of 20 taps came at 10000 ms and the last at 35000 ms,
                // 10000 >= 5000 holds and the code appears.
                if (clickTimes[0] >= SystemClock.uptimeMillis() - 30000) {
                    // Resets the history so the next reveal needs 20 fresh taps.
                    clickTimes = LongArray(20)
                    versionCodeView.visibility = View.VISIBLE
                }
            }catch (e:Exception){e.printStackTrace()}
        }
        versionCodeView.text = AppInfoUtils.getVersionCode(this)

        if (CDConstants.IS_ABROAD) {
            dividerQQView.visibility = View.GONE
            qqView.visibility = View.GONE
        } else {
            dividerQQView.visibility = View.VISIBLE
            qqView.visibility = View.VISIBLE
        }
        clearReadCacheView.setOnClickListener {
            launch(Dispatchers.Main) {
                // Both caches are cleared before the success toast is shown.
                AppBizUtils.clearAllCache()
                CDWebView.clearCache(CDApplication.CONTEXT)
                ToastUtil.showToast(this@AboutActivity, R.string.clear_read_cache_success)
            }
        }
    }

    override fun getLayoutResId(): Int = R.layout.activity_about

    override fun onClick(view: View) {
        // Only the back button is registered with this listener.
        if (view.id == R.id.backBtn) finish()
    }

    override fun initImmersionBar() = setupCommonImmersionBar()
}
