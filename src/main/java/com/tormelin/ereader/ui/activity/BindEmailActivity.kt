/*
 * Lets the user enter an email address and submit it for binding through UserCenterViewModel.
 * doOnCreated wires the back button, title, text watcher and throttled submit button, creates the
 * progress dialog and then subscribes to three view-model observables. submitEmail hides the
 * keyboard, shows the progress dialog and calls bindEmail. Results come back through the
 * observables to the companion's extension functions, which dismiss the dialog and then either
 * show a tip dialog whose confirm closes the screen, or show a toast. The user observable fills
 * the field and locks it once an email is bound.
 */
package com.tormelin.ereader.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.tormelin.component.widgets.dialog.SimpleProgressDialog
import com.tormelin.ereader.base.BaseBusActivity
import com.tormelin.ereader.base.Result2
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.business.user.User
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.core.util.ViewUtil
import com.tormelin.ereader.core.widget.throttleClick
import com.tormelin.ereader.viewmodel.UserCenterViewModel
import com.tormelin.ereader3.R
import app.dialog.CommonTipDialog
import kotlinx.android.synthetic.main.activity_bind_email.*

class BindEmailActivity : BaseBusActivity(), View.OnClickListener {

    companion object BindEmailLauncher {
        /**
         * A null context does nothing; otherwise the screen is opened with sendId attached as an
         * intent extra.
         */
        fun start(context: Context?, sendId: String = "") {
            context?.let {
                val intent = Intent(it, BindEmailActivity::class.java)
                intent.putExtra("sendId", sendId)
                it.startActivity(intent)
            }
        }

        /**
         * Handles bindEmail results. Success shows the sent-mail tip dialog, and confirming it
         * closes both the dialog and the activity. Failure toasts the exception message, or the
         * generic bind_failed text when there is none. Any other Result2 state is ignored.
         */
        private fun BindEmailActivity.showBindEmailResult(result: Result2<*>) {
            progressDialog?.dismiss()

            when (result) {
                is Result2.Success -> {
                    CommonTipDialog(this).apply {
                        setListener(object : CommonTipDialog.OnConfirmListener {
                            override fun onConfirm() {
                               dismiss()
                               finish()
                            }
                        })
                        show()
                        setMessage(R.string.bind_email_sent_hint)
                    }
                }

                is Result2.Failure -> {
                    val errorMsg = result.exception?.message
                    // A message of only spaces falls through to the generic text, so the !! below
                    // is reached only with a non-null message.
                    if (errorMsg.isNullOrBlank().not()) {
                        ToastUtil.showToast(this, errorMsg!!)
                    } else {
                        ToastUtil.showToast(this, R.string.bind_failed)
                    }
                }

                else -> {}
            }
        }

        /**
         * Handles the bindPhone observable. A non-empty string value is toasted and the screen
         * closes, while a null or empty value shows the sent-mail tip dialog. Failure checks
         * isNullOrEmpty, so a whitespace-only message is toasted as is, unlike in
         * showBindEmailResult.
         */
        private fun BindEmailActivity.showBindResult(result: Result2<*>) {
            progressDialog?.dismiss()

            when (result) {
                is Result2.Success -> {
                    if (!(result.value as CharSequence?).isNullOrEmpty()) {
                        ToastUtil.showToast(this, result.value as String)
                        finish()
                    } else {
                        // 弹窗引导用户去邮箱查看
                        CommonTipDialog(this).apply {
                            setListener(object : CommonTipDialog.OnConfirmListener {
                                override fun onConfirm() {
                                    dismiss()
                                    finish()
                                }
                            })

                            show()
                            setMessage(R.string.bind_email_sent_hint)
                        }
                    }
                }

                is Result2.Failure -> {
                    val errorMsg = result.exception?.message
                    if (errorMsg.isNullOrEmpty().not()) {
                        ToastUtil.showToast(this, errorMsg!!)
                    } else {
                        ToastUtil.showToast(this, R.string.bind_failed)
                    }
                }

                else -> {}
            }
        }

        private fun BindEmailActivity.updateUser(user: User?) {
            user?.let {
                // setText fires the text watcher, which enables the button for non-empty text. The
                // next lines run afterwards, so the bound state wins: for example, a bound address
                // leaves the button disabled.
                emailView.setText(it.email)
                emailView.isEnabled = it.isEmailBound.not()
                bindEmailBtn.isEnabled = it.isEmailBound.not()
            }
        }
    }

    // Resolved on first access, which happens in observeViewModel during doOnCreated.
    private val viewModel: UserCenterViewModel by lazy {
        getViewModel(UserCenterViewModel::class.java)
    }

    // Assigned in doOnCreated before the observers are registered, so the result handlers can
    // dismiss it.
    private lateinit var progressDialog: SimpleProgressDialog

    override fun getLayoutResId(): Int {
        return R.layout.activity_bind_email
    }

    override fun initImmersionBar() {
        setupCommonImmersionBar()
    }

    override fun doOnCreated(savedInstanceState: Bundle?) {
        backBtn.setOnClickListener(this)
        titleView.text = getString(R.string.bind_email)
        emailView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }

            override fun afterTextChanged(s: Editable) {
                // Any non-empty text enables the button, even spaces only, and submitEmail then
                // rejects blank input.
                bindEmailBtn.isEnabled = s.isEmpty().not()
            }
        })
        bindEmailBtn.throttleClick {
            // The click position is reported before submitting.
            SensorsDataHelper.reportCDClickPosition(40050100L)
            submitEmail()
        }

        progressDialog = SimpleProgressDialog(this)

        // Observing last ensures progressDialog is initialized before any result handler runs.
        observeViewModel()
    }

    private fun observeViewModel() {
        viewModel.userObservable.observe(this) {
            updateUser(it)
        }
        viewModel.bindEmailResultObservable.observe(this) {
            showBindEmailResult(it)
        }
        viewModel.bindPhoneResultObservable.observe(this) {
            showBindResult(it)
        }
    }

    private fun submitEmail() {
        val email = emailView.text.toString()
        // Blank input returns early, without showing progress or calling the view model.
        if (email.isBlank()) {
            return
        }

        ViewUtil.hideInputMethod(emailView)
        progressDialog.show()
        viewModel.bindEmail(email)
    }

    // In this code only backBtn is given this listener, while the submit button uses
    // throttleClick.
    override fun onClick(v: View) {
        when (v.id) {
            R.id.backBtn -> {
                finish()
            }

            R.id.bindEmailBtn -> {
                submitEmail()
            }
        }
    }
}
