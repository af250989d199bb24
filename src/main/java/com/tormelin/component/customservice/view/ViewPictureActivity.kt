/*
 * Shows one picture full screen from the pictureUrl extra, and closes straight away if that extra
 * is missing or blank. Glide loads the value as given. A tap on the picture or the background
 * fades it out and finishes. The save control is hidden when the value names an existing file.
 * Otherwise tapping it runs PictureSaveTask on the IO dispatcher in the activity's lifecycle
 * scope.
 */
package com.tormelin.component.customservice.view

import android.animation.ValueAnimator
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.tormelin.component.customservice.R
import com.gyf.immersionbar.ImmersionBar
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ViewPictureActivity : LocalizedActivity() {

    private lateinit var rootView: View
    private lateinit var pictureView: AdapterHeightImageView
    private lateinit var downloadGroupView: View
    private lateinit var downloadView: ImageView

    internal var pictureUrl = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this, false).transparentBar().init()
        // A missing extra or intent becomes an empty string, so the blank check below covers it
        // too.
        pictureUrl = intent?.getStringExtra("pictureUrl") ?: ""
        if (pictureUrl.isBlank()) {
            finish()
            return
        }
        setContentView(R.layout.cdc_cs_activity_view_picture)
        rootView = findViewById(R.id.rootView)
        pictureView = findViewById(R.id.pictureView)
        downloadGroupView = findViewById(R.id.downloadGroupView)
        downloadView = findViewById(R.id.downloadView)

        Glide.with(pictureView).load(pictureUrl).into(pictureView)

        val closeListener = View.OnClickListener { animClose() }
        rootView.setOnClickListener(closeListener)
        pictureView.setOnClickListener(closeListener)

        // Treats the value as a local path. A web URL string normally fails this test, which
        // leaves the save control visible.
        if (File(pictureUrl).exists()) {
            downloadGroupView.visibility = View.GONE
        } else {
            downloadGroupView.visibility = View.VISIBLE
        }

        downloadView.setOnClickListener {
            if (pictureUrl.isNullOrBlank()) return@setOnClickListener
            // Runs on the IO dispatcher and is cancelled with the activity's lifecycle.
            lifecycleScope.launch(
                Dispatchers.IO,
                block = { PictureSaveTask(
                    this@ViewPictureActivity
                ).save() }
            )
        }
    }

    private fun animClose() {
        // Animates from 255 down to 0 over 300 ms through ImageView's int setAlpha. finish() is
        // called right after start, so the fade runs while the activity closes.
        val valueAnimator = ValueAnimator.ofInt(0xff, 0)
        valueAnimator.duration = 300
        valueAnimator.addUpdateListener {
            runCatching {
                val alpha = (it.animatedValue) as Int
                pictureView.setAlpha(alpha)
            }
        }
        valueAnimator.start()
        finish()
    }

    companion object

}
