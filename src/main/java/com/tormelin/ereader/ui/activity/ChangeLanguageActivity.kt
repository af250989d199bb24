/*
 * Shows a selectable list of languages and switches the app language when the user confirms a
 * different one. doOnCreated wires the views, attaches observers for the list result and the
 * change result, shows a progress dialog and then requests the list. Both result callbacks dismiss
 * that same dialog. The adapter's currentLangId holds the pending choice, and the confirm button
 * is enabled only while it differs from CDLanguageBizManager's current id. A successful change
 * shows a toast, starts MainActivity and finishes this screen, while a failure only shows a toast.
 */
package com.tormelin.ereader.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.tormelin.component.widgets.dialog.SimpleProgressDialog
import com.tormelin.ereader.base.BaseBusActivity
import com.tormelin.ereader.base.Result2
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.business.langresource.CDLanguageBizManager
import com.tormelin.ereader.core.business.langresource.LangListItem
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.ui.adapter.ChangeLanguageListAdapter
import com.tormelin.ereader.viewmodel.ChangeLanguageViewModel
import com.tormelin.ereader3.R
import com.gyf.immersionbar.ImmersionBar
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

/**
 * 语言设置页面
 */
class ChangeLanguageActivity : BaseBusActivity(), View.OnClickListener {
    private val viewModel: ChangeLanguageViewModel by lazy {
        getViewModel(ChangeLanguageViewModel::class.java)
    }

    /**
     * pageViewReported makes onResume send the load-timing event once per instance, and
     * pageStartTime is set in doOnCreated, so the reported duration runs from creation to the
     * first resume.
     */
    private var pageViewReported: Boolean = false
    private var pageStartTime: Long = 0

    private val adapter: ChangeLanguageListAdapter by lazy {
        ChangeLanguageListAdapter()
    }

    private lateinit var languageList: RecyclerView
    private lateinit var confirmButton: TextView
    private lateinit var progressDialog: SimpleProgressDialog

    override fun doOnCreated(savedInstanceState: Bundle?) {
        pageStartTime = System.currentTimeMillis()
        this.findViewById<ImageView>(R.id.backBtn).setOnClickListener(this)
        languageList = findViewById(R.id.languageListView)
        confirmButton = findViewById(R.id.confirmBtn)
        confirmButton.setOnClickListener(this)

        // A row tap only records the selection in the adapter; nothing is applied until the
        // confirm button is pressed.
        adapter.setOnItemClickListener { adapter, view, position ->
            onItemClicked(adapter, view, position)
        }

        languageList.apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            this.adapter = this@ChangeLanguageActivity.adapter
        }

        // Observers are attached before the list is requested, and each of them dismisses the
        // progress dialog created just below.
        viewModel.apply {
            languageListResult.observe(this@ChangeLanguageActivity) { onLanguageListResult(it) }
            changeResult.observe(this@ChangeLanguageActivity) { onChangeResult(it) }
        }

        // The dialog stays up until onLanguageListResult runs, which dismisses it for every result
        // kind.
        progressDialog = SimpleProgressDialog(this).apply {
            show()
        }

        viewModel.loadLanguageList()
    }

    private fun onLanguageListResult(result: Result2<MutableList<LangListItem>>) {
        progressDialog.dismiss()
        // Empty and Failure only dismiss the dialog, so the list stays empty and the confirm
        // button is not refreshed.
        when (result) {
            is Result2.Empty -> {}
            is Result2.Failure -> {}

            is Result2.Success -> {
                if (result.value != null) {
                    adapter.setNewData(result.value)
                    // The button is re-evaluated after the data is set, comparing the adapter's
                    // currentLangId with the active language.
                    refreshConfirmButton()
                }
            }
        }
    }

    private fun onChangeResult(success: Boolean) {
        progressDialog.dismiss()
        if (success) {
            ToastUtil.showToast(this, R.string.change_language_success)
            // The language change is applied through a fresh MainActivity, and this screen is
            // finished so it is not left behind it.
            MainActivity.start(this, null, null, true)
            finish()
        } else {
            ToastUtil.showToast(this, R.string.change_language_fail)
        }
    }

    private fun onItemClicked(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Items that are not LangListItem are ignored, and the selection stays as it was.
        val langItem = adapter.getItem(position) as? LangListItem ?: return
        this@ChangeLanguageActivity.adapter.currentLangId = langItem.langId

        refreshConfirmButton()
    }

    private fun refreshConfirmButton() {
        confirmButton.apply {
            // With active id A, tapping row A disables the button and tapping row B enables it;
            // tapping A again disables it once more.
            isEnabled = adapter.currentLangId != CDLanguageBizManager.getCurrentLangId()
        }
    }

    override fun getLayoutResId(): Int = R.layout.activity_change_language

    @SensorsDataInstrumented
    override fun onClick(v: View) {
        when (v.id) {
            R.id.backBtn -> {
                finish()
            }

            R.id.confirmBtn -> {
                val currentLangId = CDLanguageBizManager.getCurrentLangId()
                val selectedLangId = adapter.currentLangId
                // The click event is reported even when the selection equals the current language,
                // in which case nothing else happens.
                SensorsDataHelper.reportCDClick(
                    hashMapOf<String, Any>(
                        "position" to 40130100L,
                        "modulename" to selectedLangId
                    )
                )
                if (selectedLangId != currentLangId) {
                    // The dialog is made non-cancelable so it cannot be dismissed before
                    // onChangeResult closes it.
                    progressDialog.apply {
                        show()
                        setCancelable(false)
                        setCanceledOnTouchOutside(false)
                    }
                    viewModel.changeLanguage(selectedLangId)
                }
            }
        }
        // Click tracking runs after the when block, so every click on a listened view is recorded.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    override fun onPause() {
        super.onPause()
        // 禁用页面本身的进出动画
        overridePendingTransition(0, 0)
    }

    override fun onResume() {
        super.onResume()
        if (!pageViewReported) {
            pageViewReported = true
            SensorsDataHelper.reportPageViewLoadTiming(
                20000011L,
                System.currentTimeMillis() - pageStartTime
            )
        }
    }

    override fun initImmersionBar() {
        ImmersionBar.with(this, false).apply {
            transparentStatusBar()
            statusBarDarkFont(true)
            navigationBarColor(R.color.white)
            navigationBarDarkIcon(false)
            titleBar(R.id.backBtn)
            init()
        }
    }

    companion object ChangeLanguageLauncher {
        fun start(context: Context?) {
            // A null context returns without starting anything.
            context ?: return
            context.startActivity(Intent(context, ChangeLanguageActivity::class.java))
        }
    }
}
