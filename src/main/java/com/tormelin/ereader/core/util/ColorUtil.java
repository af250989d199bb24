/*
 * Replaces the alpha byte of a packed ARGB int. The method is static, so the stateless instance
 * field is never needed to call it.
 */
package com.tormelin.ereader.core.util;

public final class ColorUtil {
    // 创建一个单例模式
    public static final ColorUtil instance = new ColorUtil();

    private ColorUtil() {
    }

    /**
     * Alpha is 0..1 and scaled to 0..255 with truncation, e.g. 0.5 gives 127; out-of-range values
     * clamp.
     */
    public static int withAlpha(int color, float alpha) {
        float adjustedAlpha = alpha;
        // The cast truncates toward zero, so 0.999 gives 254.
        int flooredAlphaFraction = (int) ((adjustedAlpha) * 255);
        int clampedAlphaFraction = Math.max(0, flooredAlphaFraction);
        // The original alpha byte of color is discarded and replaced.
        return (Math.min(255, clampedAlphaFraction) << 24) + (color & 0xffffff);
    }
}
