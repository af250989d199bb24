/*
 * Provides a base activity that applies the app's chosen language to its context, configuration
 * and resources, and runs a fixed creation sequence of subclass hooks. attachBaseContext passes in
 * a context adjusted by CDLanguageBizManager and then wrapped by CDLanguageResourceManager, and
 * applyOverrideConfiguration forces the built-in locale. getResources lazily caches resources
 * wrapped around that base context. onCreate runs beforeSuperOnCreate, super.onCreate, the
 * recreate flag read, afterSuperOnCreate, setContentView, doOnCreated and initImmersionBar in that
 * order.
 */
package com.tormelin.ereader.core.base

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.tormelin.component.languageresource.CDLanguageResourceManager
import com.tormelin.ereader.core.R
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.langresource.CDLanguageBizManager
import com.gyf.immersionbar.ImmersionBar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

/**
 * Delegating CoroutineScope to MainScope lets subclasses launch on the main dispatcher; onDestroy
 * cancels the scope, so coroutines started here end with the screen.
 */
abstract class BaseActivity : AppCompatActivity(),
    CoroutineScope by MainScope() {

    /**
     * Filled on the first getResources call and reset to null in onDestroy.
     */
    private var mResources: Resources? = null
    /**
     * Set in onCreate after super.onCreate, so it still reads false inside beforeSuperOnCreate.
     */
    var isRecreate = false

    companion object {
        const val INTENT_KEY_IS_RECREATE = "isRecreate"
        /**
         * Also read from fragment arguments by BaseFragment and BaseNoTitleDialogFragment.
         */
        const val INTENT_KEY_SEND_ID = "sendId"
    }

    abstract fun getLayoutResId(): Int

    abstract fun doOnCreated(savedInstanceState: Bundle?)

    open fun initImmersionBar() {}

    open fun beforeSuperOnCreate(savedInstanceState: Bundle?) {

    }

    open fun afterSuperOnCreate(savedInstanceState: Bundle?) {

    }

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

    /**
     * The default colours are resolved through the application context, not through this
     * activity's wrapped resources.
     */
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
     * A null configuration is passed to super unchanged; otherwise its locale is replaced before
     * it is applied.
     */
    override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
        overrideConfiguration?.setLocale(CDLanguageBizManager.getBuiltInLocale())
        super.applyOverrideConfiguration(overrideConfiguration)
    }

    override fun attachBaseContext(newBase: Context) {
        // Language is applied before wrapping, so the context that CDLanguageResourceManager wraps
        // already carries the chosen language.
        val context: Context = CDLanguageBizManager.setAppLanguage(newBase)
        val updateContext =
            CDLanguageResourceManager.wrapActivityContext(context)
        super.attachBaseContext(updateContext)
    }

    override fun getResources(): Resources {
        // If the wrapper returns null, the cache stays empty, super.getResources() is returned,
        // and wrapping is tried again on the next call.
        if (mResources == null) {
            mResources =
                CDLanguageResourceManager.wrapActivityResources(baseContext)
        }
        return mResources ?: super.getResources()
    }

    fun <VM : ViewModel> getViewModel(
        c: Class<VM>,
        factory: ViewModelProvider.Factory? = null
    ): VM {
        return if (factory == null) {
            // ViewModelProvider returns the same stored instance for repeated calls with the same
            // class on this activity.
            ViewModelProvider(this).get(c)
        } else {
            ViewModelProvider(this, factory).get(c)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        beforeSuperOnCreate(savedInstanceState)
        super.onCreate(savedInstanceState)
        if (intent != null) {
            // After recreate(), the extra it put on the intent makes this true in the new
            // instance.
            isRecreate = intent!!.getBooleanExtra(INTENT_KEY_IS_RECREATE, false)
        }
        afterSuperOnCreate(savedInstanceState)
        setContentView(getLayoutResId())
        doOnCreated(savedInstanceState)
        initImmersionBar()
    }

    override fun onDestroy() {
        super.onDestroy()
        mResources = null
        cancel()
    }

    override fun recreate() {
        // The extra stays on the intent, so any later creation from the same intent also sees
        // isRecreate as true.
        intent.putExtra(INTENT_KEY_IS_RECREATE, true)
        super.recreate()
    }
}
