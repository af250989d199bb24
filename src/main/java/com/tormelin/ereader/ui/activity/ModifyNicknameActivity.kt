/*
 * Lets the user edit the nickname and submit it through UserCenterViewModel, with its own input
 * rules on top of the same save flow as the introduction screen. doOnCreated installs a length
 * filter, a watcher that toggles save, a focus listener and a clear button. It then subscribes to
 * userObservable, which fills the field, and to userInfoModifyObservable, which reports the save
 * outcome. A save click hides the keyboard, shows the progress dialog and sends a one-entry map to
 * updateUserInfo; the next modify result dismisses the dialog and, on success, finishes the
 * activity.
 */
package com.tormelin.ereader.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import app.dialog.LengthLimitInputFilter
import com.tormelin.component.widgets.dialog.SimpleProgressDialog
import com.tormelin.ereader.base.BaseBusActivity
import com.tormelin.ereader.base.Result2
import com.tormelin.ereader.core.business.user.User
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.core.util.ViewUtil
import com.tormelin.ereader.viewmodel.UserCenterViewModel
import com.tormelin.ereader3.R
import java.util.HashMap

class ModifyNicknameActivity : BaseBusActivity(), View.OnClickListener {
    private lateinit var progressDialog: SimpleProgressDialog

    /**
     * Resolved on first access from observeViewModel, so the observers and the save click share
     * one instance.
     */
    private val viewModel: UserCenterViewModel by lazy {
        getViewModel(UserCenterViewModel::class.java)
    }

    fun getUserViewModel(): UserCenterViewModel {
        return this.viewModel
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_modify_nickname
    }

    override fun initImmersionBar() {
        setupCommonImmersionBar()
    }

    override fun doOnCreated(savedInstanceState: Bundle?) {
        findViewById<FrameLayout>(R.id.backBtn).setOnClickListener(this@ModifyNicknameActivity)
        findViewById<TextView>(R.id.titleView).text = getString(R.string.modify_nickname)

        // Assigning the array replaces every filter the field had with just this one. It is built
        // with 10 and a listener whose onTrimmed shows the nickname length hint as a toast.
        findViewById<EditText>(R.id.nicknameView).filters = arrayOf<InputFilter>(
            LengthLimitInputFilter(
                10,
                object : LengthLimitInputFilter.OnTrimListener {
                    override fun onTrimmed() {
                        ToastUtil.showToast(
                            this@ModifyNicknameActivity,
                            R.string.nickname_length_hint
                        )
                    }
                })
        )
        findViewById<EditText>(R.id.nicknameView).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Also runs for setText from bindUser and the clear button, so save is enabled only
            // while the field holds a non-whitespace character.
            override fun afterTextChanged(s: Editable) {
                findViewById<TextView>(R.id.saveBtn).isEnabled = !s.isBlank()
            }
        })
        findViewById<EditText>(R.id.nicknameView)
            .setOnFocusChangeListener { _: View?, hasFocus: Boolean ->
                // Move the cursor to the end when the field gains focus
                if (hasFocus) {
                    // Passing the current length as the selection puts the cursor after the last
                    // character, so typing appends to the existing name.
                    findViewById<EditText>(R.id.nicknameView).setSelection(
                        findViewById<EditText>(R.id.nicknameView).length()
                    )
                }
            }
        findViewById<ImageView>(R.id.clearBtn).setOnClickListener(this@ModifyNicknameActivity)
        // Save starts disabled until the watcher sees non-blank text.
        findViewById<TextView>(R.id.saveBtn).isEnabled = false
        findViewById<TextView>(R.id.saveBtn).setOnClickListener(this@ModifyNicknameActivity)
        // Created before the observers are registered, since handleSaveResult dismisses it.
        progressDialog = SimpleProgressDialog(this)

        observeViewModel()
    }

    private fun observeViewModel() {
        this.getUserViewModel().userObservable.observe(
            this,
            Observer<User?> { user: User? ->
                bindUser(
                    this@ModifyNicknameActivity,
                    user
                )
            })

        this.getUserViewModel().userInfoModifyObservable.observe(
            this,
            Observer { result: Result2<*> ->
                handleSaveResult(
                    this@ModifyNicknameActivity,
                    result
                )
            })
    }

    /**
     * The dialog is dismissed for every result, including Empty and any unlisted subclass, but
     * only Success toasts and finishes the activity.
     */
    private fun handleSaveResult(
        activity: ModifyNicknameActivity,
        result: Result2<*>
    ) {
        activity.progressDialog.dismiss()
        when (result) {
            is Result2.Empty -> {}
            is Result2.Success -> {
                ToastUtil.showToast(activity, R.string.modify_success)
                activity.finish()
            }
            is Result2.Failure -> {
                // A null exception, or a null, empty or whitespace-only message, shows the generic
                // failure text; otherwise the exception message is shown.
                if (result.exception == null || result.exception.message.isNullOrBlank()) {
                    ToastUtil.showToast(activity, R.string.modify_failed)
                } else {
                    ToastUtil.showToast(activity, result.exception.message!!)
                }
            }
            else -> {}
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.backBtn -> {
                finish()
            }
            R.id.clearBtn -> {
                // The empty text goes through the watcher, which disables save until new non-blank
                // text is typed.
                findViewById<EditText>(R.id.nicknameView).setText("")
            }
            R.id.saveBtn -> {
                var name =
                    findViewById<EditText>(R.id.nicknameView).text.toString()
                // A whitespace-only name is never sent and shows no dialog.
                if (name.isBlank()) {
                    return
                }
                ViewUtil.hideInputMethod(findViewById<EditText>(R.id.nicknameView))

                this.progressDialog.show()

                val parameter = HashMap<String, Any>()
                // The map carries only this key, and the name is sent untrimmed.
                parameter["nkname"] = name

                this.getUserViewModel().updateUserInfo(parameter)
            }
            else -> {

            }
        }
    }

    companion object {
        /**
         * A null context is ignored without error; the intent has no extras, so the nickname comes
         * only from the view model.
         */
        fun start(context: Context?) {
            context ?: return
            context.startActivity(Intent(context, ModifyNicknameActivity::class.java))
        }

        /**
         * A null user leaves the field unchanged. Otherwise setText passes the nickname through
         * the installed input filter and then the watcher, which updates the save button.
         */
        private fun bindUser(activity: ModifyNicknameActivity, user: User?) {
            if (user == null) {
                return
            }

            activity.findViewById<EditText>(R.id.nicknameView).setText(user.nickname)

        }
    }
}
