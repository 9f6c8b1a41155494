/*
 * Keeps link navigation inside the same WebView. When the main page fails to load, it replaces the
 * page with a short inline error message.
 */
package com.renvavo.sportsguide.sports.utilis;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class StrongWebViewClient extends WebViewClient {
    private View customView;
    private WebChromeClient.CustomViewCallback callback;

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        // Returning true after loadUrl tells the WebView that the app has handled the navigation
        // itself.
        return true;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Failures of sub-resources such as images or scripts are ignored, so one broken asset
        // doesn't replace the whole page.
        if (!request.isForMainFrame()) {
            return;
        }
        String errorHtml = "<h2 style='color:white;text-align:center;'>Connection Error</h2>";
        // Replaces the whole page with a short message whenever the main page fails to load.
        view.loadData(errorHtml, "text/html", "UTF-8");
    }
}
