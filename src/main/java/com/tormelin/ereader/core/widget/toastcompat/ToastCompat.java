/*
 * Wraps an existing Toast so that show and cancel go straight to it. On the affected version, make
 * uses reflection to swap the toast view's context for a SafeToastContext. Its application context
 * is an ApplicationContextWrapper, whose window service is a dynamic proxy around the real
 * WindowManager that swallows the bad-token error from addView. Every other call, service and
 * version passes through unchanged.
 */
package com.tormelin.ereader.core.widget.toastcompat;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;


import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Shows a toast so that the WindowManager$BadTokenException Android 7.1 raises for a toast whose
 * window token is gone (the app was paused while the toast waited) is caught instead of crashing
 * the app. On other versions the toast is shown unchanged.
 */
public final class ToastCompat extends Toast {

    /**
     * This is the Toast actually shown; the ToastCompat's own Toast state, built by super, is
     * never displayed.
     */
    private final Toast toast;

    private ToastCompat(Context context, Toast base) {
        super(context);
        this.toast = base;
    }

    public static ToastCompat make(Context context, Toast toast) {
        ToastCompat compat = new ToastCompat(context, toast);
        View view = toast.getView();
        // Only API 25 exactly is patched, and a toast without a view has nothing to patch.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1 && view != null) {
            // The toast's window is added through its view's application context, so the view is
            // given a context whose window manager catches the exception.
            setContext(view, new SafeToastContext(view.getContext()));
        }
        return compat;
    }

    @Override
    public void show() {
        toast.show();
    }

    @Override
    public void cancel() {
        toast.cancel();
    }

    private static void setContext(View view, Context context) {
        try {
            // Uses reflection on View's private mContext; if this fails, the error is logged and
            // the toast is shown without the patch.
            Field field = View.class.getDeclaredField("mContext");
            field.setAccessible(true);
            field.set(view, context);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private static final class SafeToastContext extends ContextWrapper {
        SafeToastContext(Context base) {
            super(base);
        }

        @Override
        public Context getApplicationContext() {
            // A new wrapper around the real application context is built on every call.
            return new ApplicationContextWrapper(getBaseContext().getApplicationContext());
        }
    }

    private static final class ApplicationContextWrapper extends ContextWrapper {
        ApplicationContextWrapper(Context base) {
            super(base);
        }

        @Override
        public Object getSystemService(String name) {
            Object service = getBaseContext().getSystemService(name);
            if (Context.WINDOW_SERVICE.equals(name) && service instanceof WindowManager) {
                return safeWindowManager((WindowManager) service);
            }
            return service;
        }
    }

    /**
     * A WindowManager that forwards every call to base, except that a BadTokenException from
     * addView is caught instead of thrown.
     */
    private static WindowManager safeWindowManager(final WindowManager base) {
        // The proxy implements only WindowManager; equals, hashCode and toString on it are
        // forwarded to base as well.
        return (WindowManager) Proxy.newProxyInstance(WindowManager.class.getClassLoader(),
                new Class<?>[]{WindowManager.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        try {
                            // Reflection wraps whatever base throws in an
                            // InvocationTargetException, so the cause is rethrown to keep callers
                            // seeing the original exception.
                            return method.invoke(base, args);
                        } catch (InvocationTargetException e) {
                            if ("addView".equals(method.getName())
                                    && e.getCause() instanceof WindowManager.BadTokenException) {
                                // addView returns nothing, so null is a valid result for the
                                // swallowed call.
                                return null;
                            }
                            throw e.getCause();
                        }
                    }
                });
    }
}
