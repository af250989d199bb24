/*
 * Wraps ARouter so that callers build routes as PostcardWrapper objects from a path or Uri and
 * then navigate, inject fields or look up services through ARouter's singleton. Path-based
 * builders differ only in the transition they set. navigation and getService catch any Throwable,
 * print it and return null, so callers must handle a null result.
 */
package com.tormelin.component.core;

import com.alibaba.android.arouter.launcher.ARouter;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.callback.NavigationCallback;
import com.tormelin.component.core.service.AnalyticsAfService;
import com.tormelin.component.core.service.AnalyticsSaService;

/**
 * 组件化模块路由工具类
 * 路由参数为Key-Value格式，使用方法与Arouter一致。
 * PS:默认使用默认跳转动画,如果需要无动画跳转,使用buildWithoutAnim构建Postcard
 */
public class CDRouter {
    public static final String SERVICE_ANALYTICS_SA = "/cdc_analytics_sa/service";
    public static final String SERVICE_ANALYTICS_AF = "/cdc_analytics_af/service";

    public static PostcardWrapper build(String path) {
        // Defaults to true, so a plain build(path) always gets the default transition.
        return build(path, true);
    }

    @Nullable
    public static Object navigation(String path) {
        try{
            return ARouter.getInstance().build(path).navigation();
        }catch (Throwable throwable){
            throwable.printStackTrace();
        }
        return null;
    }

    public static PostcardWrapper build(String path, boolean isActivity) {
        PostcardWrapper postcardWrapper = new PostcardWrapper(path);
        // With false the wrapper keeps no explicit transition, the same result as
        // buildWithThemeAnim.
        if (isActivity) {
            postcardWrapper.withDefaultTrans();
        }
        return postcardWrapper;
    }

    @Nullable
    public static Object navigation(Context context, PostcardWrapper wrapper, int requestCode, NavigationCallback callback) {
        try{
            // A null wrapper also ends in the catch below and yields null.
            return ARouter.getInstance().navigation(context, wrapper.getPostcard(), requestCode, callback);
        }catch (Throwable throwable){
            throwable.printStackTrace();
        }
        return null;
    }

    public static PostcardWrapper build(Uri url) {
        // The Uri builder sets no transition, unlike build(path).
        return new PostcardWrapper(url);
    }

    public static PostcardWrapper buildWithThemeAnim(String path) {
        return new PostcardWrapper(path);
    }

    public static PostcardWrapper buildWithoutAnim(String path) {
        // Zero enter and exit animation ids give a jump with no animation.
        return new PostcardWrapper(path).withTransition(0, 0);
    }

    @Nullable
    public static <T> T getService(Class<? extends T> service){
        try{
            return ARouter.getInstance().navigation(service);
        }catch (Throwable throwable){
            throwable.printStackTrace();
        }
        return null;
    }


    public static void inject(Object thiz) {
        // Unlike the navigation and service methods, this has no catch, so any exception from
        // ARouter reaches the caller.
        ARouter.getInstance().inject(thiz);
    }

    @Nullable
    public static AnalyticsAfService getAnalyticsAfService() {
        return getService(AnalyticsAfService.class);
    }

    @Nullable
    public static AnalyticsSaService getAnalyticsSaService() {
        return getService(AnalyticsSaService.class);
    }
}
