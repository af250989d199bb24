/*
 * Provides a fragment base that inflates the subclass layout and offers ViewModel lookup in
 * fragment, activity or custom scope. It forwards lifecycle and visibility changes to
 * FragmentTrackHelper. onCreate registers a sendId from the arguments under this instance's
 * hashCode string, and onDestroy clears it with the same key. Coroutines on the fragment's
 * MainScope live until onDestroy, not onDestroyView.
 */
package com.tormelin.ereader.core.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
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

abstract class BaseFragment : Fragment(), CoroutineScope by MainScope() {

    @LayoutRes
    abstract fun getLayoutResId(): Int

    /**
     * Targets this fragment's bars through ImmersionBar.with(this, false), using the same settings
     * as BaseActivity's version.
     */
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
        // requireActivity throws IllegalStateException when the fragment is not attached. The
        // instance is shared with the activity and its other fragments.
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
        // With the default owner, the instance is scoped to this fragment. Passing a parent
        // fragment or an activity shares it more widely.
        return if (factory == null) ViewModelProvider(owner).get(c)
        else ViewModelProvider(owner, factory).get(c)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Missing arguments and a missing key both give an empty string, so trySetSendId runs on
        // every creation.
        val sendId = arguments?.getString(BaseActivity.INTENT_KEY_SEND_ID, "") ?: ""
        CDConstants.trySetSendId(sendId, hashCode().toString())
        super.onCreate(savedInstanceState)
    }

    /**
     * attachToRoot is false because the fragment manager attaches the returned view to the
     * container itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(getLayoutResId(), container, false)

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Uses the same hashCode key as onCreate and runs before the scope is cancelled and
        // super.onDestroy.
        CDConstants.tryClearSendId(hashCode().toString())
        cancel()
        super.onDestroy()
    }

    @SensorsDataInstrumented
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Subclass setup runs before the view is reported to the tracker.
        doOnViewCreated(view, savedInstanceState)
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState)
    }

    abstract fun doOnViewCreated(view: View, savedInstanceState: Bundle?)

    /**
     * setUserVisibleHint, onResume, onPause and onHiddenChanged each call super first and then
     * report the new state to FragmentTrackHelper.
     */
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
