/*
 * Account-and-password login screen. doOnCreated wires every view; two text watchers keep the
 * login button enabled only while both fields are filled; onClick routes each tap by view id. A
 * login tap checks the input and the privacy checkbox, shows the progress dialog and calls the
 * view model. The view model's login result is observed once at creation and handled by
 * handleLoginResult, which dismisses the dialog and then shows a toast or opens the main screen.
 * Views are looked up through a per-activity id cache.
 */
package com.tormelin.ereader.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.tormelin.ereader3.R
import com.tormelin.component.widgets.dialog.SimpleProgressDialog
import com.tormelin.ereader.base.BaseBusActivity
import com.tormelin.ereader.base.Result2
import com.tormelin.ereader.core.base.BaseActivity
import com.tormelin.ereader.core.business.CDConstants
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.core.util.ViewUtil
import com.tormelin.ereader.util.AppBizUtils
import com.tormelin.ereader.viewmodel.UserCenterViewModel
import com.tormelin.ereader.web.CDWebViewActivity

//账号登录
class LoginActivity : BaseBusActivity(), View.OnClickListener {

    companion object {
        fun start(context: Context?) {
            // A null context returns silently instead of throwing.
            if (context == null) {
                return;
            }
            val intent = Intent(context, LoginActivity::class.java)
            context.startActivity(intent)
        }

        /**
         * Takes the activity explicitly because it lives in the companion. Empty only dismisses
         * the dialog. Success opens MainActivity but does not finish this screen. Failure prefers
         * the exception's own message; a null exception or a blank message such as "" falls back
         * to login_failed.
         */
        private fun handleLoginResult(activity: LoginActivity, result: Result2<*>) {
            activity.progressDialog.dismiss()
            when (result) {
                is Result2.Empty -> {}
                is Result2.Success<*> -> {
                    ToastUtil.showToast(activity, R.string.login_success)
                    MainActivity.start(context = activity)
                }
                is Result2.Failure<*> -> {
                    if (result.exception != null && !(result.exception?.message.isNullOrBlank())) {
                        ToastUtil.showToast(activity, result.exception!!.message!!)
                        return
                    }
                    ToastUtil.showToast(activity, R.string.login_failed)
                }
            }
        }
    }

    /**
     * Maps a view id to its view so repeated lookups skip findViewById; it lives as long as the
     * activity.
     */
    private val viewCache = mutableMapOf<Int, View>()

    /**
     * True once the account text has at least one non-whitespace character.
     */
    private var accountFilled = false

    /**
     * Counts length only, including spaces. "12345" keeps the button disabled, while six spaces
     * enable it, but the isBlank check in onClick then rejects them.
     */
    private var passwordFilled = false

    /**
     * Decides which icon and transformation the next toggle applies; it starts false on each
     * creation.
     */
    private var passwordVisible = false

    lateinit var progressDialog : SimpleProgressDialog

    override fun doOnCreated(savedInstanceState: Bundle?) {
        findCachedView<FrameLayout>(R.id.backBtn).setOnClickListener(this)
        findCachedView<TextView>(R.id.titleView).text =
            getString(R.string.login_with_account_password)
        //手机账号输入框
        findCachedView<EditText>(R.id.accountView).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                accountFilled = !s.isNullOrBlank()
                updateLoginButton();
            }
        })
        //密码输入框
        findCachedView<EditText>(R.id.passwordView).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                passwordFilled = s.length >= 6
                updateLoginButton();
            }
        })
        //密码显隐控制
        findCachedView<ImageView>(R.id.showPasswordView).setOnClickListener(this)
        // Sets the hidden-password icon to match passwordVisible. Both fill flags are still false
        // here, so updateLoginButton disables the button.
        passwordVisible = false
        findCachedView<ImageView>(R.id.showPasswordView).setImageResource(R.drawable.user_login_hide_password)
        updateLoginButton()
        //点击登录
        findCachedView<TextView>(R.id.loginBtn).setOnClickListener(this)
        //点击快速登录
        findCachedView<TextView>(R.id.phoneQuickLoginBtn).setOnClickListener(this)
        // Quick phone login is shown only when IS_ABROAD is false.
        if (CDConstants.IS_ABROAD) {
            findCachedView<TextView>(R.id.phoneQuickLoginBtn).visibility = View.GONE
        } else {
            findCachedView<TextView>(R.id.phoneQuickLoginBtn).visibility = View.VISIBLE
        }
        //同意隐私协议按钮
        findCachedView<ImageView>(R.id.agreePrivacyBtn).isSelected = false
        // The checkbox starts unselected on every creation, so the user must tick it before
        // logging in.
        findCachedView<ImageView>(R.id.agreePrivacyBtn).setOnClickListener(this)
        //隐私协议
        findCachedView<TextView>(R.id.privacyPolicyView).setOnClickListener(this)
        //服务条件
        findCachedView<TextView>(R.id.termsOfServiceView).setOnClickListener(this)

        // Must be assigned before observing, because an already-held LiveData value can reach
        // handleLoginResult, which dismisses this dialog.
        progressDialog = SimpleProgressDialog(this)
        observeLoginResult()
    }

    //是否填满了手机账号及密码，再设置登录按钮的状态
    private fun updateLoginButton() {
        // Both conditions are required; either flag alone leaves the button disabled.
        findCachedView<TextView>(R.id.loginBtn).isEnabled = passwordFilled && accountFilled
    }

    override fun getLayoutResId(): Int =
        R.layout.activity_login

    override fun initImmersionBar() {
        setupCommonImmersionBar()
    }

    /**
     * The cast is unchecked, so asking for the wrong T fails only where the value is used. The
     * first lookup of an id stores the result, and later calls return it.
     */
    private fun <T : View> findCachedView(id: Int): T {
        return if (viewCache.containsKey(id)) {
            viewCache[id] as T
        } else {
            super.findViewById<T>(id).also { viewCache[id] = it }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.backBtn -> { //标题栏返回
                finish()
            }
            R.id.termsOfServiceView -> { //服务协议条款
                CDWebViewActivity.Launcher.start(
                    context = this@LoginActivity,
                    url = AppBizUtils.getTermsOfServiceUrl()
                )
            }

            R.id.privacyPolicyView -> { //隐私协议
                CDWebViewActivity.Launcher.start(
                    context = this@LoginActivity,
                    url = AppBizUtils.getPrivacyPolicyUrl()
                )
            }

            R.id.agreePrivacyBtn -> { //同意协议选择框
                // The selected state is the only record of consent that the login check reads.
                findCachedView<ImageView>(R.id.agreePrivacyBtn).isSelected = !findCachedView<ImageView>(R.id.agreePrivacyBtn).isSelected
            }

            // Finishes this screen, so back from phone login does not return here.
            R.id.phoneQuickLoginBtn -> { //手机快速登录
                PhoneLoginActivity.start(context = this@LoginActivity)
                finish()
            }

            R.id.loginBtn -> { //账号密码登录
                val account = findCachedView<EditText>(R.id.accountView).text.toString();
                val password = findCachedView<EditText>(R.id.passwordView).text.toString();
                // The blank checks run first; the keyboard is hidden only when both fields pass.
                // The agreement check comes after that.
                if (account.isBlank()) {
                    ToastUtil.showToast(this, R.string.account_is_empty)
                    return
                }
                if (password.isBlank()) {
                    ToastUtil.showToast(this, R.string.password_is_enpty)
                    return
                }
                //隐藏键盘
                ViewUtil.hideInputMethod(findCachedView<TextView>(R.id.loginBtn))
                if (!findCachedView<ImageView>(R.id.agreePrivacyBtn).isSelected) {
                    ToastUtil.showToast(this, R.string.agree_privacy_before_login)
                    return
                }
                // Shown here and dismissed only in handleLoginResult, whatever the result.
                progressDialog.show()
                viewModel.loginWithPassword(account, password)
            }
            R.id.showPasswordView -> {
                passwordVisible = !passwordVisible
                if (passwordVisible) {
                    findCachedView<ImageView>(R.id.showPasswordView).setImageResource(R.drawable.user_login_show_password)
                    findCachedView<EditText>(R.id.passwordView).transformationMethod = HideReturnsTransformationMethod.getInstance()
                } else {
                    findCachedView<ImageView>(R.id.showPasswordView).setImageResource(R.drawable.user_login_hide_password)
                    findCachedView<EditText>(R.id.passwordView).transformationMethod = PasswordTransformationMethod.getInstance()
                }
                // Moves the cursor to the end of the text after the transformation changes.
                findCachedView<EditText>(R.id.passwordView).setSelection(findCachedView<EditText>(R.id.passwordView).text.length)
            }
        }
    }

    /**
     * Lazy, so the view model is fetched on first use in observeLoginResult.
     */
    val viewModel by lazy {
        getViewModel(UserCenterViewModel::class.java)
    }

    fun observeLoginResult() {
        // The activity is the lifecycle owner, so results arrive only while it is active, and the
        // observer goes away with it.
        viewModel.loginResultObservable.observe(this) {
            handleLoginResult(this, it)
        }
    }
}
