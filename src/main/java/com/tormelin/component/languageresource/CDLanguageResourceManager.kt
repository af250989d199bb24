/*
 * Holds process-wide language-resource state and builds the wrapped contexts and resources that
 * serve localized strings and drawables. init copies the locale list, registers the ImageView
 * drawable transformer, configures Restring and installs ViewPump with the Reword interceptor; the
 * flag is set only if all of that succeeds. setLocaleDrawableFilePath replaces the list of
 * drawable resource wrappers. The wrap methods do nothing until init has succeeded, then layer
 * Restring first and each drawable wrapper over it in list order. Call init before any wrap
 * method, and set drawable paths before contexts are wrapped, since already-wrapped contexts keep
 * the old layers.
 */
package com.tormelin.component.languageresource

import android.app.Application
import android.content.Context
import android.content.res.Resources
import com.tormelin.component.languageresource.drawable.CDDrawableResource
import com.tormelin.component.languageresource.drawable.CDResource
import com.tormelin.component.languageresource.drawable.ImageViewDrawableTransformer
import com.tormelin.ereader.core.business.langresource.InMemoryStringStorage
import com.tormelin.component.languageresource.str.LangResourceStringLoader
import com.tormelin.component.languageresource.str.LangStringRepository
import dev.b3nedikt.restring.Restring
import dev.b3nedikt.restring.RestringConfig
import dev.b3nedikt.reword.Reword
import dev.b3nedikt.reword.RewordInterceptor
import io.github.inflationx.viewpump.ViewPump
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import java.util.ArrayList
import java.util.Locale

object CDLanguageResourceManager {
    //本地化支持语言资源列表
    internal var supportedLocales: ArrayList<Locale> = ArrayList()

    //需要处理本地化语言的drawable
    private val cdResourceList = ArrayList<CDResource>()

    /**
     * Stays false until every step of init completes; all three wrap methods check it before
     * touching Restring.
     */
    private var useLangResource = false

    fun isUseLangResource(): Boolean {
        return useLangResource
    }

    /**
     * Each cache is cleared before the list is emptied, so dropped wrappers release what they
     * held.
     */
    fun clearLocaleCDResource() {
        for (item in cdResourceList) {
            item.clearCache()
        }
        cdResourceList.clear()
    }

    fun init(
        context: Context,
        supportedLocales: ArrayList<Locale>,
        appLocale: Locale,
        fallBack: Boolean = true
    ) {
        try {
            // Clear plus addAll keeps the list instance shared with the loader, so the loader sees
            // the new locales.
            this.supportedLocales.clear()
            this.supportedLocales.addAll(supportedLocales)
            Reword.addViewTransformer(ImageViewDrawableTransformer)
            Restring.locale = appLocale
            Restring.init(
                context,
                RestringConfig.Builder()
                    .loadAsync(fallBack)
                    .stringRepository(LangStringRepository(context, InMemoryStringStorage()))
                    .stringsLoader(LangResourceStringLoader)
                    .build()
            )
            ViewPump.init(
                ViewPump.builder().addInterceptor(RewordInterceptor)
                    .setCustomViewInflationEnabled(true).build()
            )
            useLangResource = true
        } catch (e: Exception) {
            e.printStackTrace()
            useLangResource = false
        }
    }


    /**
     * 设置本地化语言的drawable的文件夹名称
     */
    fun setLocaleDrawableFilePath(application: Application, vararg localeDrawableName: String?) {
        // A call replaces the previous set entirely; calling it with no names just clears it.
        clearLocaleCDResource()

        if (localeDrawableName.isNotEmpty()) {
            for (item in localeDrawableName) {
                // Names are passed through as given, including null.
                val cdResource = CDDrawableResource(application.resources, item)
                cdResourceList.add(cdResource)
            }
        }
    }

    fun wrapActivityContext(baseContext: Context): Context {
        if (useLangResource) {
            try {
                // Restring wraps the base context and ViewPump wraps that. Each drawable wrapper
                // then goes outside in list order, so for names A and B the result is
                // B(A(ViewPump(Restring(base)))).
                var context: Context =
                    ViewPumpContextWrapper.wrap(Restring.wrapContext(baseContext))
                if (cdResourceList.isNotEmpty()) {
                    cdResourceList.forEach {
                        context = it.wrapBaseContext(context)
                    }
                }

                return context
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        return baseContext
    }

    /**
     * Unlike the context wrappers, this returns null rather than the base resources when disabled
     * or failing, so callers must handle null.
     */
    fun wrapActivityResources(baseContext: Context): Resources? {
        if (useLangResource) {
            try {
                var resources =
                    Restring.wrapContext(baseContext).resources
                if (cdResourceList.isNotEmpty()) {
                    cdResourceList.forEach {
                        resources = it.wrapResource(resources)
                    }
                }
                return resources
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return null
    }

    /**
     * Same layering as wrapActivityContext but without ViewPump, so inflation through this context
     * is not intercepted.
     */
    fun wrapRestringContext(baseContext: Context): Context {
        if (useLangResource) {
            try {
                var context =
                    Restring.wrapContext(baseContext)
                if (cdResourceList.isNotEmpty()) {
                    cdResourceList.forEach {
                        context = it.wrapBaseContext(context)
                    }
                }

                return context
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        return baseContext
    }

    /**
     * Only sets the Restring locale. It does not touch supportedLocales, the drawable list or the
     * flag.
     */
    fun changeLocale(newLocale: Locale) {
        Restring.locale = newLocale
    }
}
