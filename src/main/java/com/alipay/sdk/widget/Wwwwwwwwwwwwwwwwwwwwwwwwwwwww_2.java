/*
 * Sends prompts and titles to the handler from WebViewWindow.Wwwwwwwwwwwwwwwwwwwww and uses load
 * progress to drive the view from WebViewWindow.Wwwwwwwwwwwwwwwwwwwwww. That view is hidden at 100
 * and otherwise shows the current value.
 */
package com.alipay.sdk.widget;

import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * A {@link WebChromeClient} that updates the progress bar of a {@link WebViewWindow} and passes
 * prompts and titles to the window's handler.
 */
public class Wwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 extends WebChromeClient {

    /** The window this client is attached to. */
    public final WebViewWindow Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww;

    public Wwwwwwwwwwwwwwwwwwwwwwwwwwwww_2(WebViewWindow window) {
        this.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww = window;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // The handler's result is returned as is, with no fallback to the default. Returning true
        // tells the WebView that the prompt is answered through result.
        return WebViewWindow.Wwwwwwwwwwwwwwwwwwwww(Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww)
                .Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww, url, message, defaultValue, result);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // For example, progress 40 shows the bar if it was INVISIBLE and sets it to 40, while
        // progress 100 only hides the bar and leaves the last value in place.
        if (newProgress == 100) {
            WebViewWindow.Wwwwwwwwwwwwwwwwwwwwww(Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww).setVisibility(View.INVISIBLE);
        } else {
            // Visibility is switched only from INVISIBLE, so a bar that is GONE stays gone.
            if (View.INVISIBLE == WebViewWindow.Wwwwwwwwwwwwwwwwwwwwww(Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww).getVisibility()) {
                WebViewWindow.Wwwwwwwwwwwwwwwwwwwwww(Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww).setVisibility(View.VISIBLE);
            }
            WebViewWindow.Wwwwwwwwwwwwwwwwwwwwww(Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww).setProgress(newProgress);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        WebViewWindow.Wwwwwwwwwwwwwwwwwwwww(Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww)
                .Wwwwwwwwwwwwwwwwwwwwwwwwwwwwww(Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww, title);
    }
}
