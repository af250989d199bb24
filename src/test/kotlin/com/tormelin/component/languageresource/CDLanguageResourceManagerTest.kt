/*
 * Checks that a context wrapped by CDLanguageResourceManager serves strings put into Restring for
 * the current locale. Keys that were never put fall back to the app's packaged resources.
 * Simplified Chinese is both supported and current, so app_name comes from the put map, while
 * cancel comes from the app.
 */
package com.tormelin.component.languageresource

import com.tormelin.ereader.core.R
import dev.b3nedikt.restring.Restring
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CDLanguageResourceManagerTest {
    @Test
    fun wrappedContextServesLayerStringsAndFallsBackToTheApp() {
        val app = RuntimeEnvironment.getApplication()
        val appLocale = Locale.SIMPLIFIED_CHINESE
        CDLanguageResourceManager.init(app, arrayListOf(appLocale, Locale.ENGLISH), appLocale)
        // As CDLanguageBizManager.useLocalRemoteResource loads a downloaded strings file.
        Restring.putStrings(appLocale, mapOf("app_name" to "Downloaded text"))

        val context = CDLanguageResourceManager.wrapRestringContext(app)

        assertEquals("Downloaded text", context.getString(R.string.app_name))
        assertEquals("Cancel", context.getString(R.string.cancel))
    }
}
