/*
 * Shows a full-screen dialog for a reading-page reward task where the user watches ads, sees coin
 * and point balances, and claims the reward on each star. On view creation it hides its content,
 * shows a blocking loader and asks the view model for the task. Each task update dismisses the
 * loader, reveals the content and redraws every view from the cached task. A shared
 * ProgressAnimator drives the watch button through a listener, and bus events for ad reports and
 * claim results reload the task. The animator is either built here or passed in by newInstance,
 * and that choice decides how onDestroy releases it.
 */
package com.tormelin.ereader.ui.fragment

import android.graphics.Paint
import android.os.Bundle
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.component.widgets.dialog.SimpleProgressDialog
import com.tormelin.ereader.core.base.BaseNoTitleDialogFragment
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.business.serverconfig.ServerConfigManager
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.model.LocalNdActionExtraParams
import com.tormelin.ereader.model.ReadPageWatchAdTask
import com.tormelin.ereader.readerengine.page.ReadPageSettings
import com.tormelin.ereader.ui.adapter.ReadPageWatchAdTaskDialogStarAdapter
import com.tormelin.ereader.util.NdActionUtil
import com.tormelin.ereader.util.ProgressAnimator
import com.tormelin.ereader.viewmodel.ReadPageWatchAdTaskViewModel
import com.tormelin.ereader.web.CDWebViewActivity
import com.tormelin.ereader.widget.ReadPageWatchAdTaskDialogProgressView
import com.tormelin.ereader3.R
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.gyf.immersionbar.ImmersionBar
import com.jeremyliao.liveeventbus.LiveEventBus

class ReadPageWatchAdTaskDialogFragment : BaseNoTitleDialogFragment(), View.OnClickListener {

    private var rootView: View? = null
    // false when the caller passed in its own animator
    private var visibleFlag: Boolean = true
    /**
     * Replaced in newInstance when the caller supplies an animator, so this must happen before the
     * view is created, because refreshViews attaches the listener to whichever animator is held
     * here.
     */
    private var progressAnimator: ProgressAnimator = ProgressAnimator()

    private val viewModel: ReadPageWatchAdTaskViewModel by lazy {
        getViewModel(ReadPageWatchAdTaskViewModel::class.java)
    }

    private val adapter: ReadPageWatchAdTaskDialogStarAdapter by lazy {
        ReadPageWatchAdTaskDialogStarAdapter()
    }

    /**
     * Holds an empty task until the first load arrives, so a watch click before then finds a blank
     * link and does nothing.
     */
    private var task: ReadPageWatchAdTask = ReadPageWatchAdTask()

    private var freeCoinView: TextView? = null
    private var coinView: TextView? = null
    private var pointView: TextView? = null
    private var contentView: TextView? = null
    private var subContentView: TextView? = null

    private var starRecyclerView: RecyclerView? = null

    /**
     * The visibility check makes repeat calls harmless, since both the task observer and the
     * loader's dismiss listener call this method.
     */
    private fun showMask() {
        if (rootView?.visibility != View.VISIBLE) {
            dialog?.window?.let {
                it.attributes = it.attributes.apply {
                    dimAmount = 0.5f
                }
            }
            rootView?.visibility = View.VISIBLE
        }
    }

    /**
     * Every view is redrawn from the cached task. When progress equals progressAll, for example 3
     * of 3, the button is disabled and no listener is attached. Otherwise the listener is added to
     * the animator so its callbacks drive the button.
     */
    private fun refreshViews() {
        coinView?.text = task.balanceMoney.toString()
        freeCoinView?.text = task.balanceGift.toString()
        pointView?.text = task.balancePoint.toString()
        contentView?.text = Html.fromHtml(task.title)
        subContentView?.text = Html.fromHtml(task.description)
        adapter.setNewData(task.taskItemList)
        ruleView?.text = Html.fromHtml(task.ruleStr)

        if (task.progress == task.progressAll) {
            watchBtn?.isEnabled = false
        } else {
            progressAnimator.addListener(progressListener)
        }
    }

    private var ruleView: TextView? = null

    /**
     * The root becomes INVISIBLE rather than GONE, so its layout stays in place while only the
     * loader shows.
     */
    private fun hideMask() {
        dialog?.window?.let {
            it.attributes = it.attributes.apply {
                dimAmount = 0f
            }
        }
        rootView?.visibility = View.INVISIBLE
    }

    var progressDialog: SimpleProgressDialog? = null
    override fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {
        rootView = view.findViewById(R.id.rootView)
        rootView?.setOnClickListener(this)

        view.findViewById<ImageView>(R.id.questionBtn).setOnClickListener(this)

        coinView = view.findViewById(R.id.coinView)
        freeCoinView = view.findViewById(R.id.freeCoinView)
        pointView = view.findViewById(R.id.pointView)
        contentView = view.findViewById(R.id.contentView)
        subContentView = view.findViewById(R.id.subContentView)

        val flexBoxLayoutManager = FlexboxLayoutManager(context).apply {
            flexWrap = FlexWrap.WRAP
            flexDirection = FlexDirection.ROW
            alignItems = AlignItems.STRETCH
            justifyContent = JustifyContent.CENTER
        }

        // A claim is sent only for a star that was watched but not yet rewarded. A click on any
        // other star, or on a position with no item, does nothing.
        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.getItem(position)
                ?: return@setOnItemClickListener

            if (item.hasWatched && !item.hasGetReward) {
                viewModel.claimReward(item.id)
            }
        }

        starRecyclerView = view.findViewById(R.id.starRecyclerView)
        starRecyclerView?.apply {
            layoutManager = flexBoxLayoutManager
            adapter = this@ReadPageWatchAdTaskDialogFragment.adapter
        }

        watchBtn = view.findViewById(R.id.watchBtn)
        watchBtn?.setOnClickListener(this)
        watchBtn?.isEnabled = true

        moreBtn = view.findViewById(R.id.moreBtn)
        moreBtn?.setOnClickListener(this)
        // Assigning flags replaces all paint flags, which also clears anti-aliasing, so
        // anti-aliasing is turned back on right after.
        moreBtn?.paint?.apply {
            flags = Paint.UNDERLINE_TEXT_FLAG
            isAntiAlias = true
        }

        view.findViewById<ImageView>(R.id.closeBtn).setOnClickListener(this)

        ruleView = view.findViewById(R.id.ruleView)

        maskView = view.findViewById(R.id.maskView)
        // This overlay is shown only in night mode and is checked once, when the view is created.
        maskView?.visibility =
            if (ReadPageSettings.getInstance().isNightMode) View.VISIBLE else View.GONE

        // Each reported ad reloads the task. The animator is played here only when this dialog
        // owns it, and a caller-supplied animator is left for the caller to drive.
        LiveEventBus.get<Boolean>("watchRewardAdReportSuccess")
            .observe(this) {
                if (visibleFlag) {
                    progressAnimator.play()
                }
                viewModel.loadTask()
            }

        // Each delivered task, including later reloads, closes a loader that is still open and
        // fully refreshes the views.
        viewModel.taskLiveData().observe(this) {
            if (progressDialog?.isShowing == true) {
                progressDialog?.dismiss()
            }
            showMask()
            task = it
            refreshViews()
        }

        // The claimed amount is added to the cached task balance before the reload below. For example,
        // gainType 2 with balanceGift 30 and point 5 shows 35 free coins; any other gainType adds
        // to points instead.
        viewModel.resultLiveData().observe(this) {
            when (it.gainType) {
                2 -> {
                    freeCoinView?.text = (task.balanceGift + it.point).toString()
                }

                else -> {
                    pointView?.text = (task.balancePoint + it.point).toString()
                }
            }
            // After a claim, the task is reloaded so each star shows its own state, and the
            // bookshelf is told to refresh its own task state.
            viewModel.loadTask()
            LiveEventBus.get<Unit>("notifyBookshelfWatchAdTaskUpdate")
                .post(Unit)
        }

        // The loader is set up after the observers and before the load starts. Because the dismiss
        // listener calls showMask, the content comes back whenever the loader closes, whether the
        // task observer closes it or something else does.
        hideMask()
        progressDialog = SimpleProgressDialog(requireContext()).apply {
            setMaxShowTime(10)
        }
        progressDialog?.show()
        progressDialog?.setStatusText(resources.getString(R.string.loading))
        progressDialog?.setCancelable(false)
        progressDialog?.setCanceledOnTouchOutside(false)
        progressDialog?.setOnDismissListener {
            showMask()
        }

        // This is called last, so the observers above are already registered when the first result
        // is posted.
        viewModel.loadTask()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.closeBtn -> {
                dismiss()
            }

            R.id.questionBtn -> {
                ruleView?.visibility = View.VISIBLE
            }

            R.id.rootView -> {
                ruleView?.visibility = View.GONE
            }

            R.id.watchBtn -> {
                // A freezing button only shows a toast and never starts an ad.
                if (watchBtn?.getIsFreezing() == true) {
                    ToastUtil.showToast(context, R.string.watch_ad_freezing_toast)
                    return
                }

                // With no watch link, the click is ignored without feedback.
                if (task.watchLink.isNullOrBlank()) return

                // 跳转去看广告
                NdActionUtil.handleAction(
                    activity, task.watchLink, LocalNdActionExtraParams(
                        watchRewardAdFrom = "TaskRewardAd"
                    )
                )
            }

            R.id.moreBtn -> {
                // The click is reported first, so it is counted even when no task-center URL is
                // configured.
                SensorsDataHelper.reportCDClickPosition(50340200L)
                // The dialog closes only after the web page has been started. A null or blank URL
                // leaves it open.
                val taskCenterUrl = ServerConfigManager.serverConfig.taskCenterUrl ?: return
                if (taskCenterUrl.isBlank())
                    return
                CDWebViewActivity.start(activity, taskCenterUrl)
                dismiss()
            }
        }
    }

    /**
     * An animator owned by this dialog is disposed. A borrowed one only loses this dialog's
     * listener, so the caller can keep using it.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (visibleFlag) {
            progressAnimator.dispose()
        } else {
            progressAnimator.removeListener(progressListener)
        }
    }

    override fun onStart() {
        super.onStart()
        // The dialog window is stretched to full screen each time the dialog starts.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        // The status bar and navigation bar colors and icons follow the night mode setting, and
        // init applies the chosen style.
        val immersionBar = ImmersionBar.with(this, false)
        if (ReadPageSettings.getInstance().isNightMode) {
            immersionBar
                .statusBarDarkFont(false, 0.2f)
                .navigationBarColor(R.color.read_night_theme_background)
                .navigationBarDarkIcon(false, 0.2f)
        } else {
            immersionBar
                .statusBarDarkFont(true, 0.2f)
                .navigationBarColor(R.color.white)
                .navigationBarDarkIcon(true, 0.2f)
        }
        immersionBar.init()
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_dialog_read_page_watch_ad_task
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private var maskView: View? = null
    private var moreBtn: TextView? = null
    private var watchBtn: ReadPageWatchAdTaskDialogProgressView? = null

    /**
     * All three callbacks disable the button once the task is complete, so an animator that is
     * still running cannot re-enable it.
     */
    private val progressListener: ProgressAnimator.ProgressListener =
        object : ProgressAnimator.ProgressListener {

            // The button shows the progress value exactly as the animator reports it.
            override fun onProgress(progress: Float) {
                if (task.progress == task.progressAll) {
                    watchBtn?.isEnabled = false
                    return
                }

                watchBtn?.isEnabled = true
                watchBtn?.setProgress(progress)
            }

            override fun onAdded(progress: Float) {
                if (task.progress == task.progressAll) {
                    watchBtn?.isEnabled = false
                    return
                }

                watchBtn?.isEnabled = true
                watchBtn?.setProgress(progress)
            }

            // The button shows full progress regardless of the value passed in.
            override fun onFinished(progress: Float) {
                if (task.progress == task.progressAll) {
                    watchBtn?.isEnabled = false
                    return
                }

                watchBtn?.isEnabled = true
                watchBtn?.setProgress(1.0f)
            }
        }

    companion object {
        /**
         * isCancelable is false, so back presses and outside touches do not close the dialog; only
         * closeBtn and moreBtn do. Passing an animator clears visibleFlag and hands ownership to
         * the caller.
         */
        fun newInstance(
            watchAdProgressAnimator: ProgressAnimator?,
            sendId: String?
        ): ReadPageWatchAdTaskDialogFragment {
            return ReadPageWatchAdTaskDialogFragment().apply {
                arguments = Bundle().also { bundle ->
                    bundle.putString("sendId", sendId)
                }
                isCancelable = false
                watchAdProgressAnimator?.let {
                    visibleFlag = false
                    progressAnimator = it
                }
            }
        }
    }
}
