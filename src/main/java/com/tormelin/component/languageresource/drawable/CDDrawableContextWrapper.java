/*
 * Wraps a Context so that getResources returns a DrawableResource, which looks drawables up in the
 * given repository before the base context's own resources. The wrapper is themed with the
 * application theme from ApplicationInfo.
 */
package com.tormelin.component.languageresource.drawable;

import android.content.Context;
import android.content.res.Resources;

import androidx.appcompat.view.ContextThemeWrapper;

public class CDDrawableContextWrapper  extends ContextThemeWrapper{
    private CDDrawableRepository drawableRepository;
    private Resources wrapResource;
    public CDDrawableContextWrapper(Context baseContext, CDDrawableRepository drawableRepository) {
        super(baseContext, baseContext.getApplicationInfo().theme);
        this.drawableRepository = drawableRepository;
        // Built once here, so every getResources call returns this same instance.
        wrapResource = new DrawableResource(baseContext.getResources(), drawableRepository);
    }

    @Override
    public Resources getResources() {
        return wrapResource;
    }
}
