/*
 * Each callback asks the window's handler first, and the boolean it returns decides whether the
 * WebViewClient default still runs: true means the handler took the event. Every event goes to the
 * same handler accessor, with the window as first argument.
 */
package com.alipay.sdk.widget;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A {@link WebViewClient} that passes page events of a {@link WebViewWindow} to the window's handler
 * and falls back to the default behaviour when the handler does not take them.
 */
public class Wwwwwwwwwwwwwwwwwwwwwwwwwwww_2 extends WebViewClient {

    /** The window this client is attached to. */
    public final WebViewWindow Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww;

    public Wwwwwwwwwwwwwwwwwwwwwwwwwwww_2(WebViewWindow window) {
        this.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww = window;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The handler is consulted first, and because of the short-circuit, the default is asked
        // only when the handler returns false. A true result from either stops the WebView from
        // loading the URL itself.
        return WebViewWindow.Wwwwwwwwwwwwwwwwwwww(Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww)
                .Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww, url)
                || super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // The default onPageFinished runs only when the handler returns false.
        if (!WebViewWindow.Wwwwwwwwwwwwwwwwwwww(Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww)
                .Wwwwwwwwwwwwwwwwwwwwwwwwwwww(Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww, url)) {
            super.onPageFinished(view, url);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (!WebViewWindow.Wwwwwwwwwwwwwwwwwwww(Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww)
                .Wwwwwwwwwwwwwwwwwwwwwwwwwwwww(Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww, errorCode, description, failingUrl)) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The SslErrorHandler is passed through so the handler can proceed or cancel itself. On
        // false, the WebViewClient default runs, which cancels the request.
        if (!WebViewWindow.Wwwwwwwwwwwwwwwwwwww(Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww)
                .Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww, handler, error)) {
            super.onReceivedSslError(view, handler, error);
        }
    }
}
