/*
 * Lets the user edit the profile introduction and submit it through UserCenterViewModel.
 * doOnCreated wires the back and save buttons and a text watcher, creates the progress dialog,
 * then subscribes to two view model streams. userObservable fills the text field, and
 * userInfoModifyObservable reports how a save went. A save click hides the keyboard, shows the
 * dialog and passes a one-entry map to updateUserInfo; the next modify value dismisses the dialog
 * and, on success, closes the screen.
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
import androidx.lifecycle.Observer
import com.tormelin.component.widgets.dialog.SimpleProgressDialog
import com.tormelin.ereader.base.BaseBusActivity
import com.tormelin.ereader.base.Result2
import com.tormelin.ereader.core.business.user.User
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.core.util.ViewUtil
import com.tormelin.ereader.viewmodel.UserCenterViewModel
import com.tormelin.ereader3.R
import java.util.HashMap

class ModifyIntroduceActivity : BaseBusActivity(), View.OnClickListener {
    private lateinit var progressDialog: SimpleProgressDialog

    /**
     * Resolved on first access, which is the getUserViewModel call in observeViewModel, so both
     * observers and the save click share one instance.
     */
    private val viewModel: UserCenterViewModel by lazy {
        getViewModel(UserCenterViewModel::class.java)
    }

    fun getUserViewModel(): UserCenterViewModel {
        return this.viewModel
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_modify_introduce
    }

    override fun initImmersionBar() {
        setupCommonImmersionBar()
    }

    override fun doOnCreated(savedInstanceState: Bundle?) {
        findViewById<FrameLayout>(R.id.backBtn).setOnClickListener(this@ModifyIntroduceActivity)
        findViewById<TextView>(R.id.titleView).text = getString(R.string.profile_introduction)
        findViewById<EditText>(R.id.introduceView).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Runs for typed text and for setText calls, so filling the field from bindUser also
            // enables save and updates the counter.
            override fun afterTextChanged(s: Editable) {
                findViewById<TextView>(R.id.saveBtn).isEnabled = !s.isBlank()

                // The counter shows the raw character count, and only an exact length of 255 takes
                // the primary color; for example, 254 and 256 both get the second text color.
                val length: Int = s.length
                findViewById<TextView>(R.id.currentNumberView).text = length.toString()
                // Highlight the counter once the maximum length is reached
                if (length == 255) {
                    findViewById<TextView>(R.id.currentNumberView)
                        .setTextColor(resources.getColor(R.color.main_primary_color))
                } else {
                    findViewById<TextView>(R.id.currentNumberView)
                        .setTextColor(resources.getColor(R.color.second_text_color))
                }
            }
        })

        // Save starts disabled, and the watcher enables it once the text holds a non-whitespace
        // character.
        findViewById<TextView>(R.id.saveBtn).isEnabled = false
        findViewById<TextView>(R.id.saveBtn).setOnClickListener(this@ModifyIntroduceActivity)
        // Created before the observers are registered, since handleSaveResult dismisses it.
        progressDialog = SimpleProgressDialog(this)

        observeViewModel()
    }

    private fun observeViewModel() {
        this.getUserViewModel().userObservable.observe(
            this,
            Observer<User?> { user: User? ->
                bindUser(
                    this@ModifyIntroduceActivity,
                    user
                )
            })

        this.getUserViewModel().userInfoModifyObservable.observe(
            this,
            Observer { result: Result2<*> ->
                handleSaveResult(
                    this@ModifyIntroduceActivity,
                    result
                )
            })
    }

    /**
     * The dialog is dismissed for every kind of result, including Empty and any unlisted subclass,
     * but only Success toasts and finishes the activity.
     */
    private fun handleSaveResult(
        activity: ModifyIntroduceActivity,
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
                // A null exception, or a null, empty or whitespace-only message, falls back to the
                // generic failure text; otherwise the message is shown as is.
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
            R.id.saveBtn -> {
                var introduce =
                    findViewById<EditText>(R.id.introduceView).text.toString()
                // Whitespace-only text sends nothing and shows no dialog, even though the disabled
                // button already blocks this case.
                if (introduce.isBlank()) {
                    return
                }
                ViewUtil.hideInputMethod(findViewById<EditText>(R.id.introduceView))

                this.progressDialog.show()

                val parameter = HashMap<String, Any>()
                // The map carries only this key, and the text is sent untrimmed.
                parameter["Introduction"] = introduce

                this.getUserViewModel().updateUserInfo(parameter)
            }
            else -> {

            }
        }
    }

    companion object {
        /**
         * A null context is ignored without error. No extras go on the intent, so the screen gets
         * its data only from the view model.
         */
        fun start(context: Context?) {
            context ?: return
            context.startActivity(Intent(context, ModifyIntroduceActivity::class.java))
        }

        /**
         * A null user leaves the field as it is; otherwise the introduction replaces the field
         * content and fires the watcher.
         */
        private fun bindUser(activity: ModifyIntroduceActivity, user: User?) {
            if (user == null) {
                return
            }

            activity.findViewById<EditText>(R.id.introduceView).setText(user.introduction)

        }
    }
}
