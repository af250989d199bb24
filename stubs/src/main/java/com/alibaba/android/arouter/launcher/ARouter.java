// Stands for ARouter's launcher (com.alibaba:arouter-api). The real one finds the routes that its annotation
// processor generates by scanning the APK's dex files, which a JVM host has not; this table holds the app's five
// @Route paths. A route resolves to its provider, created and initialised once; any other path is lost (null).
package com.alibaba.android.arouter.launcher;

import android.app.Application;
import android.content.Context;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.NavigationCallback;
import com.alibaba.android.arouter.facade.template.IProvider;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ARouter {
    private static final Map<String, String> ROUTES = new LinkedHashMap<>();

    static {
        ROUTES.put("/cd_pay_alipay/pay", "com.tormelin.ereader.pay.alipay.AliPayInstance");
        ROUTES.put("/cd_pay_wechat/pay", "com.tormelin.ereader.pay.wechat.WechatPayInstance");
        ROUTES.put("/cd_push_umeng/init", "com.tormelin.ereader.push.umeng.PushUmengModuleService");
        ROUTES.put("/cd_pay_base/init", "com.tormelin.ereader.pay.base.PayBaseModuleService");
        ROUTES.put("/cd_push_base/init", "com.tormelin.ereader.push.base.PushBaseModuleService");
    }

    private static final ARouter INSTANCE = new ARouter();
    private static Context appContext;
    private final Map<String, Object> providers = new HashMap<>();

    public static void init(Application application) {
        appContext = application;
    }

    /**
     * Returns the instance even before init has run, whereas ARouter's getInstance throws an
     * InitException until init has been called.
     */
    public static ARouter getInstance() {
        return INSTANCE;
    }

    public Postcard build(String path) {
        return new Postcard(path);
    }

    public Object navigation(Context context, Postcard postcard, int requestCode, NavigationCallback callback) {
        Object target = provider(postcard.getPath(), context);
        if (callback != null) {
            if (target == null) {
                callback.onLost(postcard);
            } else {
                callback.onFound(postcard);
                callback.onArrival(postcard);
            }
        }
        return target;
    }

    public <T> T navigation(Class<? extends T> service) {
        for (String path : ROUTES.keySet()) {
            try {
                if (service.isAssignableFrom(Class.forName(ROUTES.get(path)))) {
                    return service.cast(provider(path, null));
                }
            } catch (ClassNotFoundException ignored) {
            }
        }
        return null;
    }

    public void inject(Object thiz) {
    }

    private synchronized Object provider(String path, Context context) {
        String className = ROUTES.get(path);
        if (className == null) {
            return null;
        }
        Object provider = providers.get(path);
        if (provider == null) {
            try {
                provider = Class.forName(className).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                return null;
            }
            if (provider instanceof IProvider) {
                ((IProvider) provider).init(context != null ? context : appContext);
            }
            providers.put(path, provider);
        }
        return provider;
    }
}
