/*
 * Shrinks and fades carousel pages in proportion to their distance from the centre, capped at one
 * page.
 */
package com.tormelin.ereader.widget

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.abs
import kotlin.math.min

/**
 * Page transformer of the book detail carousel: the centred page is shown at full size and
 * opacity, and pages shrink towards minScale and fade towards minAlpha as they move one page away.
 */
class ScaleInAndAlphaTransformer(
    private val minScale: Float,
    private val minAlpha: Float
) : ViewPager2.PageTransformer {

    override fun transformPage(page: View, position: Float) {
        val distance = min(abs(position), 1f)
        // E.g. minScale 0.8 at position -0.5: distance 0.5, scale 0.8 + 0.2 × 0.5 = 0.9; pages one
        // or more away get exactly 0.8.
        val scale = minScale + (1f - minScale) * (1f - distance)
        page.scaleX = scale
        page.scaleY = scale
        page.alpha = minAlpha + (1f - minAlpha) * (1f - distance)
    }
}
