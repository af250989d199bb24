/*
 * A Resources subclass that serves drawables from a CDDrawableRepository first and falls back to
 * the Resources it wraps. The superclass is built from the wrapped object's assets, display
 * metrics and configuration, so any call not overridden here resolves against those. The string,
 * text, quantity and array getters forward straight to the wrapped Resources.
 */
package com.tormelin.component.languageresource.drawable;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class DrawableResource extends Resources {
    private Resources wrapResource;
    private CDDrawableRepository drawableRepository;

    public DrawableResource(Resources resources, CDDrawableRepository drawableRepository) {
        super(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration());
        wrapResource = resources;
        this.drawableRepository = drawableRepository;
    }

    /**
     * Passes a null theme to the repository. A null result, which covers non-drawable ids and
     * missing files, falls back to the wrapped Resources, which may throw NotFoundException.
     */
    @Override
    public Drawable getDrawable(@DrawableRes int id) throws NotFoundException {
        Drawable drawable = drawableRepository.getDrawable(id, null);
        return drawable != null ? drawable : wrapResource.getDrawable(id);
    }

    @NonNull
    @Override
    public String getQuantityString(int id, int quantity) throws NotFoundException {
        return wrapResource.getQuantityString(id, quantity);
    }

    @NonNull
    @Override
    public String getString(int id) throws NotFoundException {
        return wrapResource.getString(id);
    }

    @NonNull
    @Override
    public CharSequence getText(int id) throws NotFoundException {
        return wrapResource.getText(id);
    }

    @NonNull
    @Override
    public String getQuantityString(int id, int quantity, Object... formatArgs) throws NotFoundException {
        return wrapResource.getQuantityString(id,quantity,formatArgs);
    }

    @NonNull
    @Override
    public String getString(int id, Object... formatArgs) throws NotFoundException {
        return wrapResource.getString(id, formatArgs);
    }

    @Override
    public CharSequence getText(int id, CharSequence def) {
        return wrapResource.getText(id,def);
    }

    /**
     * Same lookup as the one-argument form, with the theme passed to both the repository and the
     * fallback.
     */
    @Override
    public Drawable getDrawable(@DrawableRes int id, @Nullable Theme theme) throws NotFoundException {
        Drawable drawable = drawableRepository.getDrawable(id,theme);
        return drawable != null ? drawable : wrapResource.getDrawable(id,theme);
    }

    @NonNull
    @Override
    public CharSequence getQuantityText(int id, int quantity) throws NotFoundException {
        return wrapResource.getQuantityText(id, quantity);
    }

    @NonNull
    @Override
    public String[] getStringArray(int id) throws NotFoundException {
        return wrapResource.getStringArray(id);
    }

    @NonNull
    @Override
    public CharSequence[] getTextArray(int id) throws NotFoundException {
        return wrapResource.getTextArray(id);
    }
}
