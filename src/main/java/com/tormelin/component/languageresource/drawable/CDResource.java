/*
 * Contract for a resource override that can drop its cache and wrap a Context or Resources.
 */
package com.tormelin.component.languageresource.drawable;

import android.content.Context;
import android.content.res.Resources;

public interface CDResource {
    void clearCache();
    Context wrapBaseContext(Context baseContext);
    Resources wrapResource(Resources resources);
}
