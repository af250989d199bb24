/*
 * Highlights the numbers inside a piece of text by finding them with a regular expression and
 * laying Android character spans over each match; the characters themselves are not changed. Each
 * method builds a SpannableString from the input, scans it with its own pattern, attaches fresh
 * span objects to each match and returns the result. Blank input gives an empty SpannableString,
 * and any exception during styling falls back to the unstyled text. The integer pattern splits
 * "1.2" into two matches, while the size methods use a signed-decimal pattern that keeps it as one
 * run.
 */
package com.tormelin.ereader.core.util

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import androidx.annotation.ColorInt
import java.util.regex.Pattern

object SpannableStrUtil {

    /**
     * 指定位置数字设置加粗和颜色
     * @param text 原文本
     * @param color 数字颜色
     * @param positions 位置, 包含表示样式
     * */
    fun integerColorAndBoldSpannableForPosition(
        text: CharSequence,
        @ColorInt color: Int,
        positions: ArrayList<Int>
    ): SpannableString {
        // Whitespace-only text also takes this path, so the caller gets an empty string and not
        // the original spaces.
        if (text.isBlank()) return SpannableString("")
        try {
            val spannableString = SpannableString(text)
            val p = Pattern.compile("-?\\d+")// 正则表达式中-?表示匹配0次或1次负号“-”，\\d+表示匹配1次或1次以上数字
            val m = p.matcher(text)
            // Matches are counted from zero, so positions holds match indices, not character
            // offsets; in "第3章共12页" the run "3" is index 0 and "12" is index 1, and positions [1]
            // styles only "12".
            var index = -1
            // The optional minus is part of a match, so in "3-5" the second match is "-5" and its
            // hyphen is styled too.
            while (m.find()) {
                index++
                if (positions.contains(index)) {
                    // A new span object is created for each match because setting the same span
                    // instance again on a Spannable moves it to the new range instead of adding a
                    // second one.
                    spannableString.setSpan(
                        ForegroundColorSpan(color),
                        m.start(),
                        m.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    val styleSpan = StyleSpan(Typeface.BOLD)
                    spannableString.setSpan(
                        styleSpan,
                        m.start(),
                        m.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            }
            return spannableString
        } catch (e: Exception) {
            e.printStackTrace()
            return SpannableString(text)
        }
    }

    /**
     * 像 1.2 字号大小 数字颜色
     * */
    fun integerColorAndSizeSpannable(
        text: CharSequence,
        colorInt: Int,
        size: Int,
        isDipSize: Boolean = true
    ): SpannableString {
        if (text.isBlank()) return SpannableString("")
        try {
            val spannableString = SpannableString(text)
            // An optional sign, the digits and an optional fraction form one match, so "+1.25"
            // gets a single size span and a single color span.
            val p = Pattern.compile("(\\-|\\+)?\\d+(\\.\\d+)?")
            val m = p.matcher(text)
            while (m.find()) {
                // The size span and the color span share the exact match bounds; isDipSize true
                // reads size as dp, false as raw pixels.
                spannableString.setSpan(
                    AbsoluteSizeSpan(size, isDipSize),
                    m.start(),
                    m.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                spannableString.setSpan(
                    ForegroundColorSpan(colorInt),
                    m.start(),
                    m.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            return spannableString
        } catch (e: Exception) {
            e.printStackTrace()
            return SpannableString(text)
        }
    }

    /**
     * 像 1.2 字号大小
     * */
    fun integerSizeSpannable(text: CharSequence, size: Int, isDipSize: Boolean = true): SpannableString {
        if (text.isBlank()) return SpannableString("")
        try {
            val spannableString = SpannableString(text)
            val p = Pattern.compile("(\\-|\\+)?\\d+(\\.\\d+)?")
            val m = p.matcher(text)
            while (m.find()) {
                spannableString.setSpan(
                    AbsoluteSizeSpan(size, isDipSize),
                    m.start(),
                    m.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            return spannableString
        } catch (e: Exception) {
            e.printStackTrace()
            return SpannableString(text)
        }
    }

    /**
     * 像 1.2 颜色
     * */
    fun integerColorSpannable(text: CharSequence, @ColorInt color: Int): SpannableString {
        if (text.isBlank()) return SpannableString("")
        try {
            val spannableString = SpannableString(text)
            val p = Pattern.compile("-?\\d+")// 正则表达式中-?表示匹配0次或1次负号“-”，\\d+表示匹配1次或1次以上数字
            val m = p.matcher(text)
            while (m.find()) {
                spannableString.setSpan(
                    ForegroundColorSpan(color),
                    m.start(),
                    m.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            return spannableString
        } catch (e: Exception) {
            e.printStackTrace()
            return SpannableString(text)
        }
    }

    /**
     * 像 1.2 中划线
     * */
    fun integerStrikeThroughSpannable(text: CharSequence): SpannableString {
        if (text.isBlank()) return SpannableString("")
        return try {
            val spannableString = SpannableString(text)
            // This uses the integer pattern, so in "9.90" the strike covers "9" and "90"
            // separately and leaves the dot unmarked.
            val p = Pattern.compile("-?\\d+")
            val m = p.matcher(text)
            while (m.find()) {
                spannableString.setSpan(
                    StrikethroughSpan(),
                    m.start(),
                    m.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            return spannableString
        } catch (e: Exception) {
            e.printStackTrace()
            return SpannableString(text)
        }
    }
}
