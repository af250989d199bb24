/*
 * Converts between dp, sp and pixels with the context's display metrics, and reads screen size and
 * system bar heights. It also changes window brightness and status bar appearance; each window
 * change edits the window's attributes or flags and writes them back.
 */
package com.tormelin.ereader.core.util

import android.app.Activity
import android.content.Context
import android.util.TypedValue
import android.graphics.Color
import android.view.View
import android.view.Window
import android.view.WindowManager

object DisplayUtil {
    fun getScreenWidth(context: Context): Int {
        return context.resources.displayMetrics.widthPixels
    }

    fun getScreenHeight(context: Context): Int {
        return context.resources.displayMetrics.heightPixels
    }

    fun getRawSize(context: Context, complexUnit: Int, unit: Float): Float {
        // e.g. COMPLEX_UNIT_DIP with 10 at density 3 gives 30f; the result is not rounded.
        return TypedValue.applyDimension(complexUnit, unit, context.resources.displayMetrics)
    }

    fun dp2px(context: Context, dpValue: Float): Float {
        // Unlike dp2pxInt, this keeps the fraction.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.resources.displayMetrics)
    }
    fun dp2pxInt(context: Context, dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds to nearest, e.g. 10 dp at density 2.625 gives 26.75
        // then 26.
        return (dpValue * scale + 0.5f).toInt()
    }

    /**
     * SP 转 PX
     */
    fun sp2pxInt(context: Context, spValue: Float): Int {
        // scaledDensity includes the user's font size setting, so the same sp gives more pixels
        // when fonts are enlarged.
        val scale = context.resources.displayMetrics.scaledDensity
        return (spValue * scale + 0.5f).toInt()
    }

    /**
     * 设置屏幕亮度(0-255)
     */
    fun setWindowBrightness(activity: Activity, brightness: Int) {
        var finalBrightness = brightness
        // Only negative input is clamped, to 0.
        if (finalBrightness < 0) finalBrightness = 0
        val attributes = activity.window.attributes
        // Maps 0..255 to 0..1, e.g. 128 gives about 0.5; values above 255 give more than 1.
        attributes.screenBrightness = finalBrightness / 255f
        // Assigning the attributes back is what makes the window apply the change.
        activity.window.attributes = attributes
    }

    /**
     * 跟随系统
     */
    fun setWindowBrightnessToSystemDefault(activity: Activity) {
        val attributes = activity.window.attributes
        // Hands brightness back to the system setting.
        attributes.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
        activity.window.attributes = attributes
    }

    fun getStatusBarHeight(context: Context): Int = getSystemDimen(context, "status_bar_height")

    fun getNavigationBarHeight(context: Context): Int = getSystemDimen(context, "navigation_bar_height")

    // Reads a framework dimension by name; 0 when the platform does not define it.
    private fun getSystemDimen(context: Context, name: String): Int {
        val resId = context.resources.getIdentifier(name, "dimen", "android")
        return if (resId > 0) context.resources.getDimensionPixelSize(resId) else 0
    }

    /**
     * Lays the content out under a fully transparent status bar.
     */
    fun transparentStatusBar(window: Window) {
        // statusBarColor takes effect only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and
        // FLAG_TRANSLUCENT_STATUS cleared, so both flag changes come first.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // The OR keeps flags already set. LAYOUT_FULLSCREEN lets content extend under the status
        // bar, and LAYOUT_STABLE keeps insets constant as bars show or hide.
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window.statusBarColor = Color.TRANSPARENT
    }
}
