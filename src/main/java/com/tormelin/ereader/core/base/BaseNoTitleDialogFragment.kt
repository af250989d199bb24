/*
 * Provides a dialog fragment base with the same sendId registration, ViewModel lookups, coroutine
 * scope and tracking hooks as BaseFragment, plus untitled dialog styling and a show path that
 * copes with saved state. onCreate sets the no-title CDThemeDialog style, and onCreateView removes
 * the title and gives the window a transparent background before inflating. show returns silently
 * for a destroyed manager. If the normal show throws, show retries through showAllowingStateLoss,
 * which sets DialogFragment's private dismissed and shown-by-me flags by reflection and commits
 * the add with state loss allowed.
 */
package com.tormelin.ereader.core.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.LayoutRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.tormelin.ereader.core.R
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.CDConstants
import com.gyf.immersionbar.ImmersionBar
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

abstract class BaseNoTitleDialogFragment :
    DialogFragment(),CoroutineScope by MainScope()  {

    @LayoutRes
    abstract fun getLayoutResId(): Int

    fun setupCommonImmersionBar(
        @ColorRes statusBarColorResId: Int = R.color.white,
        @ColorRes navigationBarColorResId: Int = R.color.white
    ) {
        ImmersionBar.with(this, false)
            .statusBarColor(statusBarColorResId)
            .statusBarDarkFont(true)
            .navigationBarColor(navigationBarColorResId)
            .navigationBarDarkIcon(true)
            .fitsSystemWindows(true)
            .init()
    }

    fun setupCommonImmersionBarWithColorInt(
        @ColorInt statusBarColorResId: Int = CDApplication.CONTEXT.resources.getColor(R.color.white),
        @ColorInt navigationBarColorResId: Int = CDApplication.CONTEXT.resources.getColor(R.color.white)
    ) {
        ImmersionBar.with(this, false)
            .statusBarColorInt(statusBarColorResId)
            .statusBarDarkFont(true)
            .navigationBarColorInt(navigationBarColorResId)
            .navigationBarDarkIcon(true)
            .fitsSystemWindows(true)
            .init()
    }

    /**
     * 获取当前Activity作用域下的ViewModel
     * @param factory 传入自定义的Factory，如果之前没有获取过，可以利用这个Factory构建一个新的ViewModel
     */
    @Throws(IllegalStateException::class)
    fun <VM : ViewModel> getActivityViewModel(
        c: Class<VM>,
        factory: ViewModelProvider.Factory? = null
    ): VM {
        // requireActivity throws IllegalStateException when detached, and the instance is shared
        // with the host activity.
        return if (factory == null) ViewModelProvider(requireActivity()).get(c)
        else ViewModelProvider(requireActivity(), factory).get(c)
    }

    /**
     * 获取当前Fragment作用域下的ViewModel
     */
    fun <VM : ViewModel> getViewModel(
        c: Class<VM>,
        owner: ViewModelStoreOwner = this,
        factory: ViewModelProvider.Factory? = null
    ): VM {
        // The default owner is this dialog fragment, so the instance is cleared when it is
        // destroyed.
        return if (factory == null) ViewModelProvider(owner).get(c)
        else ViewModelProvider(owner, factory).get(c)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Uses the same empty-string default and hashCode key as BaseFragment, and the entry is
        // cleared in onDestroy.
        val sendId = arguments?.getString(BaseActivity.INTENT_KEY_SEND_ID, "") ?: ""
        CDConstants.trySetSendId(sendId, hashCode().toString())

        super.onCreate(savedInstanceState)
        // The dialog is built after onCreate, so this style applies to it.
        setStyle(
            STYLE_NO_TITLE,
            R.style.CDThemeDialog
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // dialog is null when this fragment is used as an embedded view, and then only the layout
        // is inflated.
        dialog?.let {
            it.requestWindowFeature(Window.FEATURE_NO_TITLE)
            // With a transparent window, the only visible background is the one drawn by the
            // inflated layout.
            it.window?.setBackgroundDrawableResource(R.color.transparent)
        }
        return inflater.inflate(getLayoutResId(), container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        CDConstants.tryClearSendId(hashCode().toString())
        cancel()
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
    }

    @SensorsDataInstrumented
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        doOnViewCreated(view, savedInstanceState)
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState)
    }

    /**
     * 解决 Can not perform this action after onSaveInstanceState
     */
    override fun show(manager: FragmentManager, tag: String?) {
        // A destroyed manager cannot run transactions, so nothing is shown and nothing is reported
        // to the caller.
        if (manager.isDestroyed) {
            return
        }
        try {
            super.show(manager, tag)
        } catch (e : Exception) {
            e.printStackTrace()
            // Any exception from the normal show leads here, and a failure of the fallback is only
            // printed, so show does not pass either exception on.
            try {
                showAllowingStateLoss(manager, tag)
            }catch (e1 : Exception) {
                e1.printStackTrace()
            }
        }
    }

    fun showAllowingStateLoss(manager: FragmentManager, tag: String?) {
        // Mark the DialogFragment as not dismissed
        try {
            // DialogFragment.show sets these two private fields before committing. mDismissed
            // false lets a later dismiss() proceed, and mShownByMe true marks the dialog as shown
            // through its own show call.
            val dismissedField = DialogFragment::class.java.getDeclaredField("mDismissed")
            dismissedField.isAccessible = true
            dismissedField[this] = false
        } catch (e: NoSuchFieldException) {
            // A missing field is only printed, and the transaction below is still committed.
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }

        // Mark the DialogFragment as shown by itself
        try {
            val shownField = DialogFragment::class.java.getDeclaredField("mShownByMe")
            shownField.isAccessible = true
            shownField[this] = true
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
        val ft = manager.beginTransaction()
        ft.add(this, tag)
        // commitAllowingStateLoss does not throw once the manager's state is saved, but the add
        // can be lost if the activity is restored from that saved state.
        ft.commitAllowingStateLoss()
    }

    /**
     * Called from onViewCreated before the tracker is notified, so subclasses bind their views
     * here.
     */
    abstract fun doOnViewCreated(view: View, savedInstanceState: Bundle?)

    @SensorsDataInstrumented
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser)
    }

    @SensorsDataInstrumented
    override fun onResume() {
        super.onResume()
        FragmentTrackHelper.trackFragmentResume(this)
    }

    @SensorsDataInstrumented
    override fun onPause() {
        super.onPause()
        FragmentTrackHelper.trackFragmentPause(this)
    }

    @SensorsDataInstrumented
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden)
    }
}
