/*
 * Shows a web page's full-screen view by adding the view the WebView hands over to the activity's
 * decor view at full size. When asked to hide, it removes that view and tells the WebView through
 * the saved callback. The casts require the view's context to be an Activity and the decor view to
 * be a FrameLayout.
 */
package com.renvavo.sportsguide.sports.utilis;

import android.app.Activity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

public class StrongChromeClient extends WebChromeClient {
    private View customView;
    private CustomViewCallback callback;

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        customView = view;
        this.callback = callback;
        FrameLayout decor = (FrameLayout) ((Activity) view.getContext()).getWindow().getDecorView();
        decor.addView(customView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onHideCustomView() {
        // A hide request with no view showing does nothing. Setting customView to null afterwards
        // makes a repeated hide a no-op.
        if (customView != null) {
            FrameLayout decor = (FrameLayout) ((Activity) customView.getContext()).getWindow().getDecorView();
            decor.removeView(customView);
            callback.onCustomViewHidden();
            customView = null;
        }
    }
}
