/*
 * Lets a signed-in user set a new password, asking for the old one only when the account is not
 * auto-created, and sends the change through UserCenterViewModel.resetPassword. The view model's
 * user stream fills in the account label and the autoAccount flag, which decides whether the
 * old-password field is shown and what the confirm button needs before it is enabled. Each text
 * edit rechecks the button. A tap on confirm validates again, shows a progress dialog and asks for
 * the reset. The result stream closes the dialog and either finishes the screen or shows an error.
 */
package com.tormelin.ereader.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import com.tormelin.ereader3.R
import com.tormelin.component.widgets.dialog.SimpleProgressDialog
import com.tormelin.ereader.base.Result2
import com.tormelin.ereader.base.BaseBusActivity
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.core.util.ViewUtil
import com.tormelin.ereader.viewmodel.UserCenterViewModel

class ResetPasswordActivity : BaseBusActivity(), View.OnClickListener {
    
    /**
     * Built in doOnCreated before the observers are attached, because the result observer
     * dismisses it.
     */
    lateinit var progressDialog: SimpleProgressDialog
    
    /**
     * Created on first use, which is the observer setup at the end of doOnCreated.
     */
    private val viewModel by lazy {
        getViewModel(UserCenterViewModel::class.java)
    }
    
    // Auto-created accounts have no old password to enter
    private var autoAccount = true
    
    override fun getLayoutResId(): Int {
        return R.layout.activity_reset_password
    }

    override fun initImmersionBar() {
        setupCommonImmersionBar()
    }

    override fun doOnCreated(savedInstanceState: Bundle?) {
        
        findViewById<FrameLayout>(R.id.backBtn).setOnClickListener(this)
        
        findViewById<TextView>(R.id.titleView).text = getString(R.string.reset_password)
        // Shows the prefix with an empty account until the user observer fills in the real one.
        findViewById<TextView>(R.id.currentAccountView).text = getString(R.string.current_account_prefix, "")
        
        // Runs with the starting autoAccount value, and the button starts disabled because all
        // fields are empty.
        updateOldPasswordVisibility()
        updateConfirmButton()
        
        // All three watchers do the same thing: after any edit they recompute whether confirm is
        // enabled.
        findViewById<EditText>(R.id.oldPasswordView).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                updateConfirmButton()
            }
        })
        
        findViewById<EditText>(R.id.newPasswordView).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                updateConfirmButton()
            }
        })
        
        findViewById<EditText>(R.id.newPasswordAgainView).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                updateConfirmButton()
            }
        })
        
        findViewById<TextView>(R.id.confirmBtn).setOnClickListener(this)
        
        progressDialog = SimpleProgressDialog(this)
        
        observeViewModel()
    }
    
    /**
     * Shows the old-password container or the warning hint, never both.
     */
    private fun updateOldPasswordVisibility() {
        if (autoAccount) {
            findViewById<FrameLayout>(R.id.oldPasswordContainer).visibility = View.GONE
            findViewById<TextView>(R.id.warningHintView).visibility = View.VISIBLE
        } else {
            findViewById<FrameLayout>(R.id.oldPasswordContainer).visibility = View.VISIBLE
            findViewById<TextView>(R.id.warningHintView).visibility = View.GONE
        }
    }
    

    /**
     * Each field that applies must hold at least 6 characters. For example, in the auto case new
     * passwords of 6 and 5 characters leave the button disabled, and the two values are not
     * compared here.
     */
    private fun updateConfirmButton() {
        if (autoAccount) {
            val hasNewPassword = !findViewById<EditText>(R.id.newPasswordView).text.isNullOrEmpty()
            val hasNewPasswordAgain = !findViewById<EditText>(R.id.newPasswordAgainView).text.isNullOrEmpty()
            val newPasswordLength = findViewById<EditText>(R.id.newPasswordView).text.length
            val newPasswordAgainLength = findViewById<EditText>(R.id.newPasswordAgainView).text.length
            
            findViewById<TextView>(R.id.confirmBtn).isEnabled =
                hasNewPassword && hasNewPasswordAgain && newPasswordLength >= 6 && newPasswordAgainLength >= 6
        } else {
            val hasOldPassword = !findViewById<EditText>(R.id.oldPasswordView).text.isNullOrEmpty()
            val hasNewPassword = !findViewById<EditText>(R.id.newPasswordView).text.isNullOrEmpty()
            val hasNewPasswordAgain = !findViewById<EditText>(R.id.newPasswordAgainView).text.isNullOrEmpty()
            val oldPasswordLength = findViewById<EditText>(R.id.oldPasswordView).text.length
            val newPasswordLength = findViewById<EditText>(R.id.newPasswordView).text.length
            val newPasswordAgainLength = findViewById<EditText>(R.id.newPasswordAgainView).text.length
            
            findViewById<TextView>(R.id.confirmBtn).isEnabled =
                hasOldPassword && hasNewPassword && hasNewPasswordAgain && oldPasswordLength >= 6 && newPasswordLength >= 6 && newPasswordAgainLength >= 6
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.backBtn -> {
                finish()
            }
            R.id.confirmBtn -> {
                // Logged before validation, so taps that are later rejected are counted too.
                SensorsDataHelper.reportCDClickPosition(40060100L)
                val originalPassword = findViewById<EditText>(R.id.oldPasswordView).text.toString()
                // For auto accounts the old field is hidden, so an empty value is allowed through.
                if (!autoAccount && originalPassword.isEmpty()) {
                    ToastUtil.showToast(this, R.string.old_password_empty)
                    return
                }
                val newPassword = findViewById<EditText>(R.id.newPasswordView).text.toString()
                val confirm = findViewById<EditText>(R.id.newPasswordAgainView).text.toString()
                if (newPassword.isEmpty() || confirm.isEmpty()) {
                    ToastUtil.showToast(this, R.string.input_right_password_tip)
                    return
                }
                // Equality is checked before length, so two matching 4-character passwords get the
                // length message rather than the mismatch message.
                if (newPassword != confirm) {
                    ToastUtil.showToast(this, R.string.password_no_same)
                    return
                }
                if (newPassword.length < 6) {
                    ToastUtil.showToast(this, R.string.password_length_less)
                    return
                }
                
                // The keyboard is hidden before the dialog appears. When the old field is hidden,
                // its text, usually empty, is still passed as originalPassword.
                ViewUtil.hideInputMethod(findViewById<TextView>(R.id.confirmBtn))
                progressDialog.show()
                getUserCenterViewModel().resetPassword(originalPassword, newPassword)
            }
        }
    }

    private fun observeViewModel() {
        // A null user is ignored. A non-null one sets the account label and autoAccount, then
        // shows or hides the old-password field to match.
        getUserCenterViewModel().userObservable.observe(this) { user ->
            user?.let {
                findViewById<TextView>(R.id.currentAccountView).text = getString(R.string.current_account_prefix, it.account)
                autoAccount = it.isAutoAccount
                updateOldPasswordVisibility()
            }
        }
        
        // The dialog is dismissed for every result before branching. Success closes the screen,
        // Failure keeps it open, and any other Result2 kind is ignored.
        getUserCenterViewModel().resetPasswordResultObservable.observe(this) { result ->
            progressDialog.dismiss()
            when (result) {
                is Result2.Success -> {
                    ToastUtil.showToast(this, R.string.reset_password_success)
                    finish()
                }
                is Result2.Failure -> {
                    // Prefers the exception's own text and falls back to the generic failure
                    // string when it is null or blank.
                    val msg = result.exception?.message
                    if (!msg.isNullOrBlank()) {
                        ToastUtil.showToast(this, msg)
                    } else {
                        ToastUtil.showToast(this, R.string.reset_password_failed)
                    }
                }
                else -> {}
            }
        }
    }
    
    private fun getUserCenterViewModel(): UserCenterViewModel {
        return viewModel
    }
    
    companion object {
        /**
         * A null context launches nothing.
         */
        fun start(context: Context?) {
            context?.let {
                it.startActivity(Intent(it, ResetPasswordActivity::class.java))
            }
        }
    }
}
