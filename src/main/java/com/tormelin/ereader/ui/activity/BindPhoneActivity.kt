/*
 * Lets the user bind a phone number, or shows the number already bound to their account. The view
 * model's user stream sets hasBoundPhone and boundPhone, and updateBindView switches between the
 * bound view and the bind form. Two text watchers turn the input buttons on and off by input
 * length. A successful code request starts a three-minute countdown that hides the get-code button
 * until it ends. Confirming a bind shows a progress dialog, which stays open until the bind result
 * observer closes it.
 */
package com.tormelin.ereader.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import com.tormelin.component.widgets.dialog.SimpleProgressDialog
import com.tormelin.ereader.base.BaseBusActivity
import com.tormelin.ereader.base.Result2
import com.tormelin.ereader.core.business.user.User
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.core.util.ViewUtil
import com.tormelin.ereader.util.WeakViewCountDownTimer
import com.tormelin.ereader.viewmodel.UserCenterViewModel
import com.tormelin.ereader3.R
import app.dialog.CommonTipDialog
import kotlinx.android.synthetic.main.activity_bind_phone.*

@SuppressLint("SetTextI18n")
class BindPhoneActivity : BaseBusActivity(), View.OnClickListener {
    /**
     * 手机号
     */
    private var phoneValid = false

    /**
     * 验证码
     */
    private var codeValid = false

    // Created in doOnCreated, restarted on every successful code request and cancelled in
    // onDestroy.
    private var countdownButton: WeakViewCountDownTimer<TextView>? = null
    // Set only by the user observer and by changePhoneBtn. updateBindView reads it to pick which
    // view to show.
    private var hasBoundPhone = false
    private var boundPhone = ""
    // Must be assigned before observeViewModel runs, because the bind result observer dismisses
    // it.
    private lateinit var progressDialog: SimpleProgressDialog
    private val userCenterViewModel by lazy {
        getViewModel(UserCenterViewModel::class.java)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_bind_phone
    }

    override fun initImmersionBar() {
        setupCommonImmersionBar()
    }

    override fun doOnCreated(savedInstanceState: Bundle?) {
        backBtn.setOnClickListener(this)
        titleView.text = getString(R.string.bind_phone)
        // hasBoundPhone starts false, so the bind form shows with empty fields until the first
        // user arrives.
        updateBindView()
        phoneView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                // Checks length only, not digits. A 10-character entry keeps the get-code button
                // disabled.
                phoneValid = s.length >= 11
                // Recomputed in both watchers, so the confirm button needs both fields valid at
                // once.
                confirmBindBtn.isEnabled = phoneValid && codeValid
                getVerificationCodeBtn.isEnabled = phoneValid
            }
        })
        verificationCodeView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                codeValid = s.length >= 6
                confirmBindBtn.isEnabled = phoneValid && codeValid
            }
        })
        getVerificationCodeBtn.setOnClickListener(this)
        notReceiveVerificationCodeBtn.setOnClickListener(this)
        confirmBindBtn.setOnClickListener(this)
        changePhoneBtn.setOnClickListener(this)
        realNameTipView.text = Html.fromHtml(getString(R.string.real_name_registration_tip))
        countdownButton = VerificationCountDownTimer(countdownView)
        progressDialog = SimpleProgressDialog(this)
        // Registered last because the callbacks use progressDialog, countdownButton and the
        // watched views, which are all set above.
        observeViewModel()
    }

    // The setText calls fire the text watchers. Clearing verificationCodeView sets codeValid to
    // false, which disables confirm in both branches.
    private fun updateBindView() {
        if (hasBoundPhone) {
            phoneView.setText(boundPhone)
            phoneView.isEnabled = false
            hasBindView.visibility = View.VISIBLE
            bindContainer.visibility = View.GONE
            verificationCodeView.setText("")
            changePhoneBtn.visibility = View.VISIBLE
        } else {
            phoneView.setText("")
            phoneView.isEnabled = true
            hasBindView.visibility = View.GONE
            bindContainer.visibility = View.VISIBLE
            verificationCodeView.setText("")
            changePhoneBtn.visibility = View.GONE
        }
    }

    private fun observeViewModel() {
        // A null user is ignored, so the screen keeps its previous state.
        userCenterViewModel.userObservable.observe(this) { user: User? ->
            if (user != null) {
                val phone = user.phone
                if (phone.isNullOrEmpty()) {
                    hasBoundPhone = false
                    boundPhone = ""
                } else {
                    hasBoundPhone = true
                    boundPhone = phone
                }
                updateBindView()
            }
        }
        userCenterViewModel.bindPhoneResultObservable.observe(this) {
            // Dismissed on every emission, Empty included, before the result is checked.
            progressDialog.dismiss()
            when (it) {
                is Result2.Empty -> {
                    // 什么都不做
                }

                is Result2.Success -> {
                    val message = it.value
                    // A null or empty server message falls back to the bind_success string.
                    if (message.isNullOrEmpty()) {
                        ToastUtil.showToast(this, R.string.bind_success)
                    } else {
                        ToastUtil.showToast(this, message)
                    }
                }

                is Result2.Failure -> {
                    val exception = it.exception
                    if (exception != null) {
                        val message = exception.message
                        if (message.isNullOrEmpty()) {
                            ToastUtil.showToast(this, R.string.bind_failed)
                        } else {
                            ToastUtil.showToast(this, message)
                        }
                    } else {
                        ToastUtil.showToast(this, R.string.bind_failed)
                    }
                }
            }
        }
        // A Failure with no exception or an empty message shows nothing, and the get-code button
        // stays visible.
        userCenterViewModel.getPhoneVerificationCodeObservable.observe(this) {
            when (it) {
                is Result2.Empty -> {
                    // 什么都不做
                }

                is Result2.Success -> {
                    ToastUtil.showToast(this, R.string.verification_code_sent)
                    countdownView.visibility = View.VISIBLE
                    getVerificationCodeBtn.visibility = View.GONE
                    // Cancelling first makes a repeated success restart the countdown from 180
                    // seconds instead of running two timers.
                    countdownButton?.cancel()
                    countdownButton?.start()
                }

                is Result2.Failure -> {
                    val exception = it.exception
                    if (exception != null) {
                        val message = exception.message
                        if (!message.isNullOrEmpty()) {
                            ToastUtil.showToast(this, message)
                        }
                    }
                }
            }

        }
    }

    @SuppressLint("NonConstantResourceId")
    override fun onClick(v: View) {
        when (v.id) {
            R.id.backBtn -> finish()

            R.id.getVerificationCodeBtn -> {
                val phone = phoneView.text.toString()
                // Repeats the watcher's 11-character rule, so a click still shows a tip when the
                // field is too short.
                if (phone.isNullOrEmpty() || phone.length < 11) {
                    ToastUtil.showToast(this, R.string.phone_error_tip)
                    return
                }
                userCenterViewModel.getBindPhoneVerificationCode(phone)
            }

            R.id.notReceiveVerificationCodeBtn -> {
                val tipDialog = CommonTipDialog(this)
                // The confirm action only closes the dialog.
                tipDialog.setListener(DismissCallback(tipDialog))
                tipDialog.show()

                tipDialog.setMessage(R.string.not_receive_verification_code_help_hint)
            }

            R.id.confirmBindBtn -> {
                // Mirrors the enabled state set by the watchers, so nothing is sent with
                // incomplete input.
                if (!phoneValid || !codeValid) {
                    return
                }
                ViewUtil.hideInputMethod(confirmBindBtn)
                progressDialog.show()
                // Only the code text is passed here. The phone number entered above is not part of
                // this call.
                userCenterViewModel.bindPhone(verificationCodeView.text.toString())
            }

            R.id.changePhoneBtn -> {
                // Switches to the empty form. boundPhone is kept, and the next user emission can
                // switch the screen back.
                hasBoundPhone = false
                updateBindView()
            }

            else -> {

            }
        }
    }

    override fun onDestroy() {
        // Stops further ticks once the activity is destroyed.
        countdownButton?.cancel()
        super.onDestroy()
    }

    // 倒计时 3 分钟，每秒回调一次
    internal inner class VerificationCountDownTimer(view: View) :
        WeakViewCountDownTimer<TextView>(
            view as TextView,
            180000L, 1000L
        ) {
        /**
         * Integer division floors the remaining time. For example, 179500 ms left shows as "179".
         */
        override fun onTickView(view: TextView, millisUntilFinished: Long) {
            view.text = getString(
                R.string.get_verification_code_countdown_placeholder,
                (millisUntilFinished / 1000).toString()
            )
        }

        /**
         * Brings back the get-code button that was hidden when the code was sent.
         */
        override fun onFinishView(view: TextView) {
            view.visibility = View.GONE
            getVerificationCodeBtn?.visibility = View.VISIBLE
        }
    }

    // Nested rather than inner, so it holds only the dialog it closes and not the activity.
    class DismissCallback(private val dialog: CommonTipDialog) :
        CommonTipDialog.OnConfirmListener {
        override fun onConfirm() {
            dialog.dismiss()
        }
    }

    companion object {
        /**
         * A null context returns silently. No intent flags are added, so the caller's context must
         * be able to start an activity on its own.
         */
        fun start(context: Context?) {
            if (context == null) {
                return
            }
            val intent = Intent(context, BindPhoneActivity::class.java)
            context.startActivity(intent)
        }
    }
}
