/*
 * Holds small layout helpers: one turns dp into whole pixels using the system display density, and
 * the others compute the center offset of an indicator item and half of a length.
 */
package com.gyf.immersionbar.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww2

import android.content.res.Resources

object Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww {
    @JvmStatic
    fun Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(dp: Float): Int {
        // Adding 0.5 before truncating rounds to the nearest pixel for positive input: at density
        // 2.75, 3dp gives 8.25 + 0.5 = 8.75, which becomes 8.
        return (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
    }

    /**
     * 单个 Indicator 项的 正中点
     */
    fun Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(
        indicatorOptions: com.zhpan.indicator.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww,
        itemSize: Float,
        position: Int
    ): Float {
        // Items sit at a fixed step equal to the sum of the two option values; with itemSize 8, a
        // step of 12 and position 2, the center is 4 + 24 = 28.
        return itemSize / 2 + (indicatorOptions.Wwwwwwwwwwwwwwwwwwwwwwwwwww() + indicatorOptions.Wwwwwwwwwwwwwwwwwwwwwwwwwwwww()) * position
    }


    /**
     * 一半
     *
     * @return 宽度或高度的一半
     */
    fun Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(widthOrHeight: Float): Float {
        return widthOrHeight / 2
    }
}
