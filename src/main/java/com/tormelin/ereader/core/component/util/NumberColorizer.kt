/*
 * Paints every integer run in the text, with any leading minus sign, in one foreground color and
 * returns the styled copy.
 */
package com.tormelin.ereader.core.component.util

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import java.util.regex.Pattern

object NumberColorizer {
    fun colorNumbers(source: CharSequence, color: Int): SpannableString {
        // Whitespace-only input also returns an empty string, dropping its whitespace.
        if (source.isBlank()) return SpannableString("")

        return try {
            val spannableString = SpannableString(source)
            // In "a-12 b3.5", spans cover "-12", "3" and "5", because the dot splits decimals.
            val pattern = java.util.regex.Pattern.compile("-?\\d+")
            val matcher = pattern.matcher(source)

            while (matcher.find()) {
                spannableString.setSpan(
                    ForegroundColorSpan(color),
                    matcher.start(),
                    matcher.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            spannableString
        } catch (e: Exception) {
            e.printStackTrace()
            SpannableString(source)
        }
    }
}
