/*
 * Displays a full-screen popup ad for one PopupAd. It loads ad.imgUrl into the image with Coil,
 * reports an exposure through SensorsDataHelper, and hands clicks on the image to NdActionUtil
 * with ad.actionUrl. Back presses and outside touches are disabled, so the close button is the
 * only way out.
 */
package com.tormelin.ereader.ui.dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import coil.Coil
import coil.request.ImageRequest
import com.tormelin.app.ereader.R as AppR
import com.tormelin.ereader.core.base.BaseDialog
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.model.PopupAd
import com.tormelin.ereader.util.NdActionUtil
import com.tormelin.ereader3.R

/**
 * 弹窗广告
 */
class PopupAdDialog(context: Context, @JvmField var ad: PopupAd) : BaseDialog(context), View.OnClickListener {

    override fun onCreateDialog(savedInstanceState: Bundle?) {
        // super.onCreateDialog is not called, so this method alone inflates the layout with no
        // parent and sets it as the content view.
        val contentView = LayoutInflater.from(context).inflate(getContentViewResId(), null)
        setContentView(contentView)
        findViewById<ImageView>(AppR.id.adImageView).setOnClickListener(this)
        findViewById<ImageView>(AppR.id.closeBtn).setOnClickListener(this)

        // Stretch the dialog content over the whole screen
        val currentLayoutParams = contentView.layoutParams
        // The sizes are raw pixels from the display metrics, so a 1080×2340 screen gives width
        // 1080 and height 2340.
        currentLayoutParams.width = context.resources.displayMetrics.widthPixels
        currentLayoutParams.height = context.resources.displayMetrics.heightPixels
        contentView.layoutParams = currentLayoutParams
        setCanceledOnTouchOutside(false)
        setCancelable(false)

        val adImageView = findViewById<ImageView>(AppR.id.adImageView)
        Coil.imageLoader(adImageView.context).enqueue(
            ImageRequest.Builder(adImageView.context).data(ad.imgUrl).target(adImageView).build()
        )

        // The exposure is reported on each onCreateDialog call, with the fixed value 70000000L and
        // a one-element list holding ad.actionUrl.
        SensorsDataHelper.reportCDExposure(70000000L, arrayListOf(ad.actionUrl))
    }

    override fun getContentViewResId(): Int {
        return R.layout.dialog_popup_ad
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.adImageView -> {
                try {
                    (ownerActivity as? FragmentActivity)?.let { NdActionUtil.handleAction(it, ad.actionUrl) }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            R.id.closeBtn -> dismiss()
        }
    }
}
