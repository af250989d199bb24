/*
 * Draws an emoji drawable vertically centred on the text around it and reports line metrics based
 * on the drawable's height.
 */
package com.tormelin.component.emoji;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class EmojiSpan extends ImageSpan {

    public EmojiSpan(Drawable d) {
        super(d);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();

        // y is the baseline, so (y+ascent + y+descent)/2 is the text's middle; subtracting half
        // the drawable height gives its top, e.g. y 40, ascent -30, descent 8 and height 24 give
        // 17.
        int transY = (int) ((y + fm.descent + y + fm.ascent - drawable.getBounds().bottom) * 0.5f);// 算出居中的Y值
        canvas.save();
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int textHeight = (rect.bottom - rect.top) / 2;
            // The span's ascent and descent are each half its height, both lifted by a quarter of
            // the font height.
            int addition = fontHeight / 4;

            fm.ascent = -textHeight - addition;
            fm.descent = textHeight - addition;
            fm.bottom = textHeight - addition;

            fm.top = fm.ascent;
        }
        return d.getBounds().right;
    }

}
