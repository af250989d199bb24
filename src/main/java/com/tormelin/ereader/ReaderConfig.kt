/*
 * Keeps a global reader-enabled flag and a padding of 18 dp in pixels, which is computed on first
 * read and then cached.
 */
package com.tormelin.ereader

import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.util.DisplayUtil

object ReaderConfig {
    var enabled = false
    private var cachedPadding = 0
    val padding: Int
        get() {
            // Zero means not yet computed, so a conversion that yields zero is repeated on every
            // read.
            if (cachedPadding == 0)
                cachedPadding = DisplayUtil.dp2pxInt(CDApplication.CONTEXT, 18f)
            return cachedPadding
        }
}
