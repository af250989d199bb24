// Replacement for GlidePalette (florent37), which no registry here serves: turns a loaded bitmap into an
// androidx.palette Palette (generated off the main thread) and hands it to the callbacks.
package com.github.florent37.glidepalette;

import android.graphics.Bitmap;

import androidx.palette.graphics.Palette;

import java.util.ArrayList;
import java.util.List;

public abstract class BitmapPalette {
    public interface CallBack {
        void onPaletteLoaded(Palette palette);
    }

    /** The swatch profile (0 vibrant, 1 vibrant dark, 2 vibrant light, 3-5 muted ...) for targets that take a swatch. */
    protected int paletteProfile;
    protected final List<CallBack> callBacks = new ArrayList<>();

    protected void start(Bitmap bitmap) {
        // Builds a fresh Palette on every load, while the library's BitmapPalette reuses a Palette
        // cached for the url.
        Palette.from(bitmap).generate(palette -> {
            for (CallBack callBack : callBacks) {
                callBack.onPaletteLoaded(palette);
            }
        });
    }
}
