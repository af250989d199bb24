// Replacement for GlidePalette (florent37), which no registry here serves: a Glide RequestListener that, once the
// image for the url is ready, extracts its Palette and hands it to the callbacks given by intoCallBack. It leaves
// displaying the image to Glide.
package com.github.florent37.glidepalette;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class GlidePalette extends BitmapPalette implements RequestListener<Drawable> {
    protected String url;

    public static GlidePalette with(String url) {
        GlidePalette glidePalette = new GlidePalette();
        glidePalette.url = url;
        return glidePalette;
    }

    public GlidePalette use(int paletteProfile) {
        this.paletteProfile = paletteProfile;
        return this;
    }

    /**
     * Callbacks are the only target here; the library's GlidePalette can also colour views
     * directly through intoBackground and intoTextColor.
     */
    public GlidePalette intoCallBack(BitmapPalette.CallBack callBack) {
        if (callBack != null) {
            callBacks.add(callBack);
        }
        return this;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource,
                                   boolean isFirstResource) {
        Bitmap bitmap = toBitmap(resource);
        if (bitmap != null) {
            start(bitmap);
        }
        return false;
    }

    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        if (w <= 0 || h <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}
