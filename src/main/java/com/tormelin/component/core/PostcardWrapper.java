/*
 * Each wrapper builds its ARouter Postcard when it is constructed, so ARouter must already be
 * initialised. Callers chain the setters and then take getPostcard.
 */
package com.tormelin.component.core;

import android.net.Uri;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;

/**
 * 路由 Postcard 的包装，组件外部不直接依赖 ARouter
 */
public class PostcardWrapper {
    private final Postcard postcard;

    public PostcardWrapper(String path) {
        postcard = ARouter.getInstance().build(path);
    }

    public PostcardWrapper(Uri uri) {
        // Only the uri's path is routed; the scheme, host and query are ignored.
        this(uri.getPath());
    }

    // 默认跳转动画：不指定进出场动画，使用系统默认
    public PostcardWrapper withDefaultTrans() {
        return this;
    }

    public PostcardWrapper withTransition(int enterAnim, int exitAnim) {
        postcard.withTransition(enterAnim, exitAnim);
        return this;
    }

    public Postcard getPostcard() {
        return postcard;
    }
}
