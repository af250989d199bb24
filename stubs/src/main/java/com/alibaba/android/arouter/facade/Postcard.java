// Stands for ARouter's Postcard (com.alibaba:arouter-api): a route path handed to ARouter. Transitions apply to
// activity routes, and the route table holds none, so withTransition keeps nothing.
package com.alibaba.android.arouter.facade;

import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;

public final class Postcard {
    private final String path;

    public Postcard(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public Postcard withTransition(int enterAnim, int exitAnim) {
        return this;
    }

    public Object navigation() {
        return navigation(null);
    }

    public Object navigation(Context context) {
        return ARouter.getInstance().navigation(context, this, -1, null);
    }
}
