package com.tormelin.ereader.core.kt

import android.content.res.Resources

/**
 * dp to px with the display density, rounded to the nearest pixel.
 */
val Int.dp: Int
    get() = (this * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
