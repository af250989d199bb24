/*
 * Checks that a short phrase converts from simplified to traditional characters and back, run on
 * Robolectric so Android classes load on the JVM.
 */
package app.trie

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChineseScriptTest {
    @Test
    fun convertsChapterTextBetweenSimplifiedAndTraditional() {
        assertEquals("書籍閱讀", ChineseScript.toTraditional("书籍阅读"))
        assertEquals("书籍阅读", ChineseScript.toSimplified("書籍閱讀"))
    }
}
