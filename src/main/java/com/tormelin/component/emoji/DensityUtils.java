/*
 * Converts dp to whole pixels using the system display density, rounding half up.
 */
package com.tormelin.component.emoji;

import android.content.res.Resources;

public class DensityUtils {
    public static int dpToPx(float dpValue) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
