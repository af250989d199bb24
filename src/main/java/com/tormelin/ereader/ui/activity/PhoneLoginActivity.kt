/*
 * Runs a phone-number login screen on the bind-phone layout. It hides the bind-only views and
 * turns on the buttons as the phone and code fields reach minimum lengths. It then asks the view
 * model for a verification code and for the login itself. Results come back through two
 * observables registered at the end of doOnCreated. A successful code request swaps the request
 * button for a 180-second countdown, and every login emission closes the progress dialog that the
 * confirm click opened.
 */
package com.tormelin.ereader.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.dialog.CommonTipDialog
import com.tormelin.ereader3.R
import com.tormelin.component.widgets.dialog.SimpleProgressDialog
import com.tormelin.ereader.base.BaseBusActivity
import com.tormelin.ereader.base.Result2
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.core.util.ViewUtil
import com.tormelin.ereader.util.WeakViewCountDownTimer
import com.tormelin.ereader.viewmodel.UserCenterViewModel

class PhoneLoginActivity : BaseBusActivity(), View.OnClickListener {

    private lateinit var progressDialog: SimpleProgressDialog
    /**
     * Set only by the phone field's watcher; the confirm button is enabled only while this and
     * codeValid are both true.
     */
    private var phoneValid: Boolean = false
    private var codeValid: Boolean = false
    /**
     * Created in doOnCreated and cancelled in onDestroy so ticks stop with the screen.
     */
    private var countDownHelper: WeakViewCountDownTimer<TextView>? = null

    private val userCenterViewModel: UserCenterViewModel by lazy {
        getViewModel(UserCenterViewModel::class.java)
    }

    private fun observeViewModels() {
        // Empty results are ignored. Calling cancel before start restarts the countdown from its
        // full duration if another success arrives while it is still running.
        userCenterViewModel.getPhoneVerificationCodeObservable.observe(this) { result ->
            if (result !is Result2.Empty) {
                when (result) {
                    is Result2.Success -> {
                        ToastUtil.showToast(this, R.string.verification_code_sent)
                        findViewById<TextView>(R.id.countdownView)?.visibility = View.VISIBLE
                        findViewById<TextView>(R.id.getVerificationCodeBtn)?.visibility = View.GONE
                        countDownHelper?.cancel()
                        countDownHelper?.start()
                    }
                    is Result2.Failure -> {
                        // A failure with a null or empty message shows no toast at all.
                        val message = result.exception?.message
                        if (!message.isNullOrEmpty()) {
                            ToastUtil.showToast(this, message)
                        }
                    }
                    else -> Unit
                }
            }
        }

        userCenterViewModel.loginResultObservable.observe(this) { result ->
            progressDialog.dismiss()
            if (result !is Result2.Empty) {
                when (result) {
                    is Result2.Success -> {
                        ToastUtil.showToast(this, R.string.login_success)
                        MainActivity.start(this)
                    }
                    is Result2.Failure -> {
                        val message = result.exception?.message
                        // A blank message falls back to the generic login_failed text.
                        // return@observe leaves only this lambda, not the activity method.
                        if (message.isNullOrBlank()) {
                            ToastUtil.showToast(this, R.string.login_failed)
                            return@observe
                        }
                        ToastUtil.showToast(this, message)
                    }
                    else -> Unit
                }
            }
        }
    }

    /**
     * observeViewModels runs last, after progressDialog is assigned, because the login observer
     * dismisses it.
     */
    override fun doOnCreated(savedInstanceState: Bundle?) {
        findViewById<View>(R.id.backBtn)?.setOnClickListener(this)
        findViewById<TextView>(R.id.titleView)?.text = getString(R.string.login)
        findViewById<View>(R.id.hasBindView)?.visibility = View.GONE
        findViewById<View>(R.id.bindContainer)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.confirmBindBtn)?.apply {
            isEnabled = false
        }
        findViewById<View>(R.id.changePhoneBtn)?.visibility = View.GONE
        findViewById<EditText>(R.id.phoneView)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Checks length only: seven typed characters leave the phone invalid, while eleven
                // or more make it valid.
                phoneValid = (s?.length ?: 0) >= 11
                findViewById<TextView>(R.id.confirmBindBtn)?.isEnabled = phoneValid && codeValid
                // Requesting a code depends on the phone field alone, not on the code field.
                findViewById<TextView>(R.id.getVerificationCodeBtn)?.isEnabled = phoneValid
            }
        })
        findViewById<EditText>(R.id.verificationCodeView)?.addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // The code counts as valid once it has at least six characters.
                codeValid = (s?.length ?: 0) >= 6
                findViewById<TextView?>(R.id.confirmBindBtn)?.isEnabled = phoneValid && codeValid
            }
        })
        findViewById<TextView>(R.id.getVerificationCodeBtn)?.setOnClickListener(this)
        findViewById<TextView>(R.id.notReceiveVerificationCodeBtn)?.setOnClickListener(this)
        findViewById<TextView>(R.id.confirmBindBtn)?.setOnClickListener(this)

        findViewById<View>(R.id.realNameTipView)?.visibility = View.GONE

        countDownHelper = VerificationCountDownTimer(findViewById(R.id.countdownView))

        progressDialog = SimpleProgressDialog(this)

        observeViewModels()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.backBtn -> {
                finish()
            }
            R.id.notReceiveVerificationCodeBtn ->
            {
               // The confirm listener dismisses this same dialog, and the message is set after
               // show.
               val hintDialog=CommonTipDialog(this)
                hintDialog.setListener(DialogDismissCallback(hintDialog))
                hintDialog.show()
                hintDialog.setMessage(R.string.not_receive_verification_code_help_hint)

            }
            R.id.getVerificationCodeBtn -> {
                val phone = findViewById<EditText>(R.id.phoneView)?.text.toString()
                // Repeats the length rule from the watcher, showing a tip instead of sending a
                // request when it fails.
                if (phone.length < 11) {
                    ToastUtil.showToast(this, R.string.phone_error_tip)
                    return
                }
                userCenterViewModel.getPhoneLoginVerificationCode(phone)
            }
            R.id.confirmBindBtn -> {
                // Checks the watcher state again, so a click never sends a login while either
                // field is too short.
                if (!phoneValid || !codeValid) {
                    return
                }
                // Hides the keyboard before the progress dialog appears; the observer on
                // loginResultObservable dismisses that dialog.
                ViewUtil.hideInputMethod(findViewById(R.id.confirmBindBtn))
                progressDialog.show()
                userCenterViewModel.phoneLogin(
                    findViewById<EditText>(R.id.phoneView)?.text.toString(),
                    findViewById<EditText>(R.id.verificationCodeView)?.text.toString()
                )
            }
        }
    }

    override fun onDestroy() {
        countDownHelper?.cancel()
        super.onDestroy()
    }

    override fun initImmersionBar() {
        setupCommonImmersionBar()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_bind_phone
    }

    // Three-minute countdown shown until a new verification code may be requested
    inner class VerificationCountDownTimer(view: View) :
        WeakViewCountDownTimer<TextView>(
            view as TextView,
            180000,
            1000
        ) {

        /**
         * Integer division truncates the remaining time: 179500 ms left shows 179.
         */
        override fun onTickView(view: TextView, millisUntilFinished: Long) {
            view?.text =
                getString(R.string.get_verification_code_countdown_placeholder, (millisUntilFinished / 1000).toString())
        }

        /**
         * Reverses the success branch of the code observer, so the user can request a new code
         * again.
         */
        override fun onFinishView(view: TextView) {
            view?.visibility = View.GONE
            findViewById<TextView>(R.id.getVerificationCodeBtn)?.visibility = View.VISIBLE
        }
    }

    /**
     * Holds the dialog it was built with, so its confirm action dismisses that dialog.
     */
    class DialogDismissCallback(private val dialog: CommonTipDialog) : CommonTipDialog.OnConfirmListener {

        override fun onConfirm() {
            dialog.dismiss()
        }
    }

    companion object {
        /**
         * A null context makes this return without starting anything.
         */
        fun start(context: Context?) {
            if (context == null) {
                return;
            }
            val intent = Intent(context, PhoneLoginActivity::class.java)
            context.startActivity(intent)
        }
    }
}
