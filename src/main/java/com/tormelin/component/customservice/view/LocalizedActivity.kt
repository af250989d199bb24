/*
 * Base activity that puts the current custom-service locale, and the language-resource manager's
 * wrapped context and resources, onto every screen. It also ties a main-thread coroutine scope to
 * the activity's lifetime. attachBaseContext builds the localized context first. getResources then
 * wraps resources lazily from that base context and caches them until onDestroy, which also
 * cancels every coroutine launched in the activity. applyOverrideConfiguration keeps only the
 * incoming uiMode and overwrites the rest with the localized configuration.
 */
package com.tormelin.component.customservice.view

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ContextThemeWrapper
import com.tormelin.component.customservice.R
import com.tormelin.component.customservice.util.CustomServiceHelper
import com.tormelin.component.languageresource.CDLanguageResourceManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlin.coroutines.CoroutineContext

abstract class LocalizedActivity : AppCompatActivity(), CoroutineScope {

    final override fun attachBaseContext(newBase: Context) {
        // The locale is applied before wrapping, so the resource manager receives the localized
        // context, and the wrapper's configuration is read from that result.
        val baseContext = CustomServiceHelper.attachLocale(
            newBase,
            CustomServiceHelper.getCurrentLocale()
        ).let {
            CDLanguageResourceManager.wrapActivityContext(it)
        }
        val configuration = baseContext.resources.configuration
        val themeRes = R.style.Theme_AppCompat_Empty
        val wrapper = ConfigurationThemeWrapper(baseContext, configuration, themeRes)
        super.attachBaseContext(wrapper)
    }

    final override fun getResources(): Resources {
        // Resources are cached on first use and rebuilt on a later call after onDestroy clears
        // them; a null result from the wrapper falls back to the default resources.
        if (resourcesOverride == null)
            resourcesOverride = CDLanguageResourceManager.wrapActivityResources(baseContext)
        return resourcesOverride ?: super.getResources()
    }

    final override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
        if (overrideConfiguration != null) {
            // uiMode is saved because setTo replaces every field with the base context's values,
            // and the incoming night-mode choice would otherwise be lost.
            val uiMode = overrideConfiguration.uiMode
            overrideConfiguration.setTo(baseContext.resources.configuration)
            overrideConfiguration.uiMode = uiMode
            overrideConfiguration.setLocale(CustomServiceHelper.getCurrentLocale())
        }
        super.applyOverrideConfiguration(overrideConfiguration)
    }

    override fun onDestroy() {
        super.onDestroy()
        resourcesOverride = null
        // Cancels the MainScope through the CoroutineScope extension, because coroutineContext
        // delegates to scope.
        cancel()
    }

    private val scope = MainScope()

    private var resourcesOverride: Resources? = null

    final override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    class ConfigurationThemeWrapper(
        base: Context,
        private val config: Configuration,
        themeRes: Int
    ) : ContextThemeWrapper(base, themeRes) {
        override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
            // Any override passed in is first reset to the configuration captured at attach time,
            // so it carries the localized settings.
            overrideConfiguration?.setTo(config)
            super.applyOverrideConfiguration(overrideConfiguration)
        }
    }
}
