/*
 * Chapter padding in pixels, converted from 18dp with the application context.
 */
package app.util

import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.util.DisplayUtil

object ReaderDimens {
    // Computed lazily on first access, then cached
    var chapterPaddingPx: Int = 0
        get() {
            // Zero means not yet computed, so a zero result would be recomputed on every read.
            if (field == 0) {
                field = DisplayUtil.dp2pxInt(CDApplication.CONTEXT, 18f)
            }
            return field
        }
        private set
}
