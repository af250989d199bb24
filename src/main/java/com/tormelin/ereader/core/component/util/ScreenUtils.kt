package com.tormelin.ereader.core.component.util

import android.app.Activity
import android.content.Context
import android.util.TypedValue
import android.view.WindowManager

object ScreenUtils {
    fun getScreenWidth(context: Context): Int {
        return context.resources.displayMetrics.widthPixels
    }

    fun getScreenHeight(context: Context): Int {
        return context.resources.displayMetrics.heightPixels
    }

    fun applyDimension(context: Context, complexUnit: Int, unit: Float): Float {
        return TypedValue.applyDimension(complexUnit, unit, context.resources.displayMetrics)
    }

    fun dpToPxFloat(context: Context, dpValue: Float): Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.resources.displayMetrics)
    }
    fun dpToPx(context: Context, dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds to nearest, e.g. 10 dp at density 2.625 gives 26.75
        // then 26.
        return (dpValue * scale + 0.5f).toInt()
    }

    /**
     * SP 转 PX
     */
    fun spToPx(context: Context, spValue: Float): Int {
        val scale = context.resources.displayMetrics.scaledDensity
        return (spValue * scale + 0.5f).toInt()
    }

    /**
     * 设置屏幕亮度(0-255)
     */
    fun setScreenBrightness(activity: Activity, brightness: Int) {
        var finalBrightness = brightness
        if (finalBrightness < 0) finalBrightness = 0
        val attributes = activity.window.attributes
        // Maps 0..255 to 0..1, e.g. 128 gives about 0.5; values above 255 give more than 1.
        attributes.screenBrightness = finalBrightness / 255f
        activity.window.attributes = attributes
    }

    /**
     * 跟随系统
     */
    fun resetScreenBrightness(activity: Activity) {
        val attributes = activity.window.attributes
        // Hands brightness back to the system setting.
        attributes.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
        activity.window.attributes = attributes
    }
}
