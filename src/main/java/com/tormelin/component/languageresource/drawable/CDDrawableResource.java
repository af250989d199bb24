/*
 * Owns one CDDrawableRepository built from the given Resources and directory and passes it to
 * every wrapper it creates. Contexts and Resources wrapped by the same instance therefore share
 * one drawable cache, which clearCache empties.
 */
package com.tormelin.component.languageresource.drawable;

import android.content.Context;
import android.content.res.Resources;

public class CDDrawableResource implements CDResource {
    public CDDrawableRepository repository;

    public CDDrawableResource(Resources resources, String drawableDir) {
        repository = new CDDrawableRepository(resources,drawableDir);
    }

    @Override
    public void clearCache() {
        repository.clearCache();
    }
    @Override
    public Context wrapBaseContext(Context baseContext) {
        return new CDDrawableContextWrapper(baseContext, repository);
    }

    @Override
    public Resources wrapResource(Resources resources) {
        return new DrawableResource(resources, repository);
    }

}
