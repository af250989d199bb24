/*
 * Shows a watch-ad reward task as a card whose icon area switches between four display states: a
 * watch-ad animation, a claim-bonus animation, a countdown progress bar, and a finished points
 * label. setupData picks the starting state from the task info and, while the task is unfinished,
 * attaches the presenter to taskTimer. startTimer then runs that timer, and setProgress moves the
 * card between states as progress values arrive. Taps on the icon are routed to
 * OnWatchAdTaskListener according to the current state. release stops the timer and the animation
 * when the view leaves the window.
 */
package com.tormelin.ereader.widget

import app.dialog.TaskViewProgressListener
import android.content.Context
import android.graphics.Typeface
import android.text.Html
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.tormelin.component.widgets.lottie.AutoLottieAnimationView
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.model.BookshelfWatchAdTaskInfo
import com.tormelin.ereader.util.ProgressAnimator
import com.tormelin.ereader3.R
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class BookshelfWatchAdTaskView @JvmOverloads constructor(context: Context, attrs: AttributeSet) :
    FrameLayout(context, attrs), View.OnClickListener {

    // 1 = watch ad, 2 = bonus ready, 3 = counting down, 4 = all done
    private var state = 0
    private lateinit var titleView: TextView
    private lateinit var subTitleView: TextView
    private lateinit var pointView: TextView
    private lateinit var stateIconView: AutoLottieAnimationView
    private lateinit var progressView: BookshelfWatchAdTaskProgressView

    private var watchAdListener: OnWatchAdTaskListener? = null

    private var viewCache: MutableMap<Int, View> = mutableMapOf()
    /**
     * Holds the task last passed to setupData; setProgress and onClick read it for every decision.
     */
    private var taskInfo = BookshelfWatchAdTaskInfo()
    private var taskTimer = ProgressAnimator()
    /**
     * The presenter is built over this view, and setupData adds it to taskTimer only when the task
     * is neither claimable nor complete.
     */
    private val presenter = TaskViewProgressListener(this)

    init {
        initView()
    }

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.bookshelf_watch_ad_task_view, this)
        titleView = findViewById(R.id.titleView)
        subTitleView = findViewById(R.id.subTitleView)
        pointView = findViewById(R.id.pointView)
        // If the font asset cannot be loaded, the exception is dropped and pointView keeps the
        // typeface from the layout.
        try {
            val typeface = Typeface.create(
                Typeface.createFromAsset(
                    resources.assets,
                    "fonts/Barlow_Condensed_SemiBold.woff2.ttf"
                ), Typeface.NORMAL
            )
            pointView.typeface = typeface
        } catch (e: Exception) {
        }
        stateIconView = findViewById(R.id.stateIconView)
        // The icon starts hidden and the progress bar disabled until a show method or setProgress
        // decides which one appears.
        stateIconView.setOnClickListener(this)
        stateIconView.cancelAnimation()
        stateIconView.visibility = INVISIBLE

        progressView = findViewById(R.id.progressView)
        progressView.setOnClickListener(this)
        progressView.isEnabled = false
    }

    /**
     * The checks are ordered. A claimable bonus wins over completion, and completion
     * (taskInfo.progress equal to progressAll) wins over the value passed in. Only then does
     * progress decide, with 1.0f bringing back the watch-ad prompt. For example, with
     * canReceiveBonus false, progress 2 of 3 and a value of 0.4f, the card enters state 3 and the
     * bar shows 0.4.
     */
    fun setProgress(progress: Float) {
        if (taskInfo.canReceiveBonus) {
            showBonus()
        } else {
            if (taskInfo.progress == taskInfo.progressAll) {
                showPoint()
            } else {
                if (progress == 1.0f) {
                    showWatchAd()
                } else {
                    // State 3 has no early return, so every call re-applies visibility and pushes
                    // the new value to the bar.
                    state = 3
                    if (progressView.visibility != View.VISIBLE) progressView.visibility =
                        View.VISIBLE
                    progressView.isEnabled = true
                    progressView.setProgress(progress)

                    stateIconView.cancelAnimation()
                    stateIconView.visibility = INVISIBLE
                }
            }
        }
    }

    private fun showWatchAd() {
        // The guard keeps repeated calls from restarting the Lottie animation and re-sending the
        // exposure report.
        if (state == 1) return
        state = 1
        progressView.isEnabled = false
        progressView.visibility = INVISIBLE

        stateIconView.setImageAssetsFolder("bookshelfWatchAdTaskWatch/images/")
        stateIconView.setAnimation("bookshelfWatchAdTaskWatch/data.json")
        stateIconView.playAnimation()
        stateIconView.visibility = VISIBLE

        // Sent once each time the card enters state 1, not on every progress update.
        SensorsDataHelper.reportCDExposure(20120000L)
    }

    private fun showBonus() {
        if (state == 2) return
        state = 2
        // canReceiveStr replaces pointStr for as long as the bonus is claimable.
        pointView.text = taskInfo.canReceiveStr
        progressView.isEnabled = false
        progressView.visibility = INVISIBLE

        stateIconView.setImageAssetsFolder("bookshelfWatchAdTaskBonus/images/")
        stateIconView.setAnimation("bookshelfWatchAdTaskBonus/data.json")
        stateIconView.playAnimation()
        stateIconView.visibility = VISIBLE
    }

    private fun showPoint() {
        if (state == 4) return
        state = 4
        pointView.text = taskInfo.pointStr

        stateIconView.cancelAnimation()
        stateIconView.visibility = INVISIBLE

        progressView.isEnabled = false
        // In the finished state the bar stays visible but disabled, so taps on it deliver no click
        // and show no toast.
        progressView.visibility = VISIBLE
    }

    /**
     * Plays taskTimer; the presenter is attached to it only when setupData saw an unfinished,
     * unclaimable task.
     */
    fun startTimer() {
        taskTimer.play()
    }

    /**
     * Also called from onDetachedFromWindow, so it may run more than once; any exception from
     * disposing or cancelling is dropped.
     */
    fun release() {
        try {
            taskTimer.dispose()
            stateIconView.cancelAnimation()
        } catch (e: Exception) {
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        release()
    }

    /**
     * Each call replaces the task, and for an unfinished task it calls addListener on taskTimer
     * again.
     */
    fun setupData(taskInfo: BookshelfWatchAdTaskInfo) {
        this@BookshelfWatchAdTaskView.taskInfo = taskInfo
        titleView.text = taskInfo.taskTitle
        // taskSubTitle is parsed as HTML, so markup in it is rendered as styled text.
        subTitleView.text = Html.fromHtml(taskInfo.taskSubTitle)
        if (taskInfo.canReceiveBonus) {
            showBonus()
        } else {
            if (taskInfo.progress == taskInfo.progressAll) {
                showPoint()
            } else {
                // This path leaves state unchanged, so the card keeps its initial layout until
                // setProgress runs.
                pointView.text = taskInfo.pointStr
                taskTimer.addListener(presenter)
            }
        }
    }

    fun setOnWatchAdTaskListener(watchAdListener: OnWatchAdTaskListener?) {
        this.watchAdListener = watchAdListener
    }

    /**
     * Icon taps act only in states 1 and 2, since the icon is hidden in states 3 and 4. The
     * progress bar receives clicks only while enabled, which happens in state 3.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.stateIconView -> {
                if (state == 1) {
                    watchAdListener?.onWatchLinkClick(taskInfo.watchLink)
                } else if (state == 2) {
                    watchAdListener?.onBonusClaim(taskInfo.taskId)
                }
            }
            R.id.progressView -> {
                ToastUtil.showToast(context, R.string.watch_ad_freezing_toast)
            }
        }
        // Every click is passed to the analytics tracker, whichever branch ran.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    interface OnWatchAdTaskListener {
        fun onWatchLinkClick(link: String)
        fun onBonusClaim(taskId: Int)
    }
}
