/*
 * Drives a settings screen whose rows lead to password reset, account switching, account deletion
 * and the system notification settings, and most taps also send a numbered report through
 * SensorsDataHelper. Deletion runs in two steps: the confirm dialog shows the progress dialog and
 * calls viewModel.logoffAccount(), and the result comes back later through logoffObservable, which
 * doOnCreated subscribes to before any click can happen. Account switching first checks whether
 * the current user has a bound email (when CDConstants.IS_ABROAD) or a bound phone, and offers to
 * bind one before going to login. The notification row is checked again on every onResume, so it
 * hides once permission is granted.
 */
package com.tormelin.ereader.ui.activity

import app.dialog.CommonDialog
import app.dialog.CommonTipDialog

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.tormelin.component.widgets.dialog.SimpleProgressDialog
import com.tormelin.ereader.base.BaseBusActivity
import com.tormelin.ereader.core.business.CDConstants
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.business.serverconfig.ServerConfigManager
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.core.util.NotificationUtil
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.util.NdActionUtil
import com.tormelin.ereader.viewmodel.UserCenterViewModel
import com.tormelin.ereader3.R
import com.jeremyliao.liveeventbus.LiveEventBus

class SettingsActivity : BaseBusActivity(), View.OnClickListener {

    /**
     * Created on first access, so the view model is only fetched when doOnCreated subscribes to
     * it.
     */
    private val viewModel by lazy {
        getViewModel(UserCenterViewModel::class.java)
    }
    /**
     * Assigned in doOnCreated; handleLogoffResult and the logoff confirm action both use it, so
     * neither may run before doOnCreated.
     */
    private lateinit var progressDialog: SimpleProgressDialog
    /**
     * Kept as a field because onResume changes its visibility after doOnCreated has assigned it.
     */
    private lateinit var notificationReminderContainer: View


    override fun getLayoutResId(): Int {
        return R.layout.activity_settings
    }

    override fun doOnCreated(savedInstanceState: Bundle?) {
        findViewById<View>(R.id.backBtn).setOnClickListener(this)
        findViewById<TextView>(R.id.titleView).text = getString(com.tapjoy.sdk.R.string.settings)

        findViewById<View>(R.id.resetPasswordContainer).setOnClickListener(this)
        findViewById<View>(R.id.switchAccountContainer).setOnClickListener(this)
        findViewById<View>(R.id.logoffContainer).setOnClickListener(this)
        notificationReminderContainer = findViewById(R.id.notificationReminderContainer)
        notificationReminderContainer.setOnClickListener(this)

        progressDialog = SimpleProgressDialog(this)
        // The activity is the lifecycle owner here. Each emitted Boolean dismisses the progress
        // dialog, and only true shows the success tip.
        viewModel.logoffObservable.observe(this) { success ->
            handleLogoffResult(success)
        }
        //页面展示神策上报
        SensorsDataHelper.reportCDExposure(40140000L)
    }

    private fun handleLogoffResult(success: Boolean) {
        progressDialog.dismiss()
        if (success) {
            // The tip cannot be cancelled by back or by outside taps, so its confirm button is the
            // only way forward.
            val dialog = CommonTipDialog(this)
            dialog.show()
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
            dialog.setIcon(R.drawable.user_center_logoff_success_dialog_icon)
            dialog.setMessage(R.string.logoff_success)
            dialog.setListener(object : CommonTipDialog.OnConfirmListener {
                override fun onConfirm() {
                    //点击确定神策上报
                    SensorsDataHelper.reportCDClickPosition(40140103L)
                    dialog.dismiss()
                    // On confirm, MainActivity is opened, a toast is shown and Unit is posted on
                    // the userLogoffSuccess bus key for other observers. This activity is not
                    // finished here.
                    MainActivity.start(this@SettingsActivity)
                    ToastUtil.showToast(this@SettingsActivity, R.string.after_logoff_new_visitor)
                    LiveEventBus.get<Unit>("userLogoffSuccess").post(Unit)
                }
            })
            //弹窗展示神策上报
            SensorsDataHelper.reportCDExposure(40140103L)
        }
    }

    override fun initImmersionBar() {
        setupCommonImmersionBar()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.backBtn -> {
                finish()
            }

            R.id.resetPasswordContainer -> {
                //点击重置密码 神策上报
                SensorsDataHelper.reportCDClickPosition(40060000L)
                ResetPasswordActivity.start(this)
            }

            R.id.switchAccountContainer -> switchAccount()
            R.id.logoffContainer -> {
                //点击注销账号按钮 神策上报
                SensorsDataHelper.reportCDClickPosition(40140100L)
                showLogoffConfirmDialog()
            }

            R.id.notificationReminderContainer -> {
                //点击开启通知按钮，神策上报
                SensorsDataHelper.reportCDClickPosition(40140200L)
                NotificationUtil.openNotificationPermissionSetting(this)
            }
        }
    }

    fun switchAccount() {
        //点击切换账号，神策上报
        SensorsDataHelper.reportCDClickPosition(40100000L)
        // A missing user counts as unbound. With user null, the email or phone is null, so
        // isNoBind is true.
        val isNoBind = if (CDConstants.IS_ABROAD) {
            val email = UserManager.user?.email
            email == null || email.isEmpty()
        } else {
            val phone = UserManager.user?.phone
            phone == null || phone.isEmpty()
        }

        if (isNoBind) {
            val confirmDialog = CommonDialog(this)
            confirmDialog.setListener(object : CommonDialog.ButtonListener {
                override fun onPositive() {
                    if (CDConstants.IS_ABROAD) {
                        val url =
                            ServerConfigManager.serverConfig.userCenterActionBindEmail

                        // A null or blank server URL falls back to the local bind-email screen.
                        // Otherwise the URL is handed to NdActionUtil.
                        if (url.isNullOrBlank()) {
                            BindEmailActivity.start(this@SettingsActivity)
                        } else {
                            NdActionUtil.handleAction(
                                this@SettingsActivity,
                                url
                            )
                        }
                    } else {
                        BindPhoneActivity.start(this@SettingsActivity)
                    }

                    confirmDialog.dismiss()
                }

                // Declining to bind still goes on to login. Both buttons start the next screen and
                // then dismiss the dialog.
                override fun onNegative() {
                    LoginActivity.start(this@SettingsActivity)
                    confirmDialog.dismiss()
                }
            })
            confirmDialog.show()
            // The content text is set after show(), the same order used in
            // showLogoffConfirmDialog.
            confirmDialog.setContentText(R.string.switch_account_not_bind_tip)
        } else {
            LoginActivity.start(this)
        }
    }

    private fun showLogoffConfirmDialog() {
        val confirmDialog = CommonDialog(this)
        confirmDialog.setListener(object : CommonDialog.ButtonListener {
            override fun onPositive() {
                //点击确认注销按钮，神策上报
                SensorsDataHelper.reportCDClickPosition(40140101L)
                progressDialog.show()
                // The progress dialog stays up until logoffObservable emits and handleLogoffResult
                // dismisses it.
                viewModel.logoffAccount()
                confirmDialog.dismiss()
            }

            override fun onNegative() {
                //点击取消注销按钮，神策上报
                SensorsDataHelper.reportCDClickPosition(40140102L)
                confirmDialog.dismiss()
            }
        })
        confirmDialog.show()
        confirmDialog.setTitle(R.string.confirm_logoff_title)
        confirmDialog.setContentText(R.string.confirm_logoff_content)
        confirmDialog.setPositiveText(R.string.confirm_logoff)
        //弹窗展示，神策上报
        SensorsDataHelper.reportCDExposure(40140101L)
    }

    /**
     * Called from onResume, so an exposure is reported on every resume while permission is off.
     * For example, returning from the system settings without enabling notifications reports it
     * again.
     */
    private fun updateNotificationReminderVisibility() {
        val isAuthorized = NotificationUtil.isNotificationPermissionEnabled(this)

        if (isAuthorized) {
            notificationReminderContainer.visibility = View.GONE
        } else {
            notificationReminderContainer.visibility = View.VISIBLE
            //通知提醒按钮展示，神策上报
            SensorsDataHelper.reportCDExposure(40140200L)
        }
    }

    override fun onResume() {
        super.onResume()
        // 检查权限状态，决定是否显示按钮
        updateNotificationReminderVisibility()
    }

    companion object {
        fun start(context: Context?) {
            // A null context makes this a no-op rather than a crash.
            if (context == null) return

            val intent = Intent(context, SettingsActivity::class.java)
            context.startActivity(intent)
        }
    }
}
