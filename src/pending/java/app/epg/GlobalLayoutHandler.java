package app.epg;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import com.google.android.material.navigation.NavigationView;
import com.albevo.wave_iptv.AutoScrollTextView;
import com.albevo.wave_iptv.GlobalSearchActivity;
import com.albevo.wave_iptv.ProgramGuideRowGridView;
import com.albevo.wave_iptv.SynopsisAutoScrollView;
import com.albevo.wave_iptv.ui.activities.SubscriptionActivity;
import app.customgroups.SubscriptionActionRunnable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.WeakHashMap;

/**
 * Global layout listener whose mode selects the target object and the work done on each layout pass.
 */
public final class GlobalLayoutHandler implements ViewTreeObserver.OnGlobalLayoutListener {
    public final int mode;
    public final Object target;

    public GlobalLayoutHandler(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onGlobalLayout() {
        switch (mode) {
            case 0: {
                AutoScrollTextView v = (AutoScrollTextView) target;
                // This listener detaches itself on the first layout pass, so scrolling starts once
                // even if more layout passes follow.
                if (v.layoutListenerRegistered) {
                    AutoScrollTextView.detachLayoutListener(v, this);
                    v.layoutListenerRegistered = false;
                    v.startScrolling();
                }
                break;
            }
            case 1: {
                final Rect r = new Rect();
                GlobalSearchActivity activity = (GlobalSearchActivity) target;
                activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                int screenHeight = activity.getWindow().getDecorView().getRootView().getHeight();
                int keypadHeight = screenHeight - r.height();

                // If the keyboard height is greater than 25% of the window height,
                // assume the keyboard is open
                boolean isKeyboardOpen = keypadHeight > screenHeight * 0.25;

                // hasLoadedSections stores the last keyboard state, so work happens only on an
                // open/closed change and not on every layout pass.
                if (isKeyboardOpen != activity.hasLoadedSections) {
                    activity.hasLoadedSections = isKeyboardOpen;
                    // Only launch search when the keyboard is closed
                    if (!isKeyboardOpen) {
                        Object qField = activity;
                        String q = ((GlobalSearchActivity) qField).getQueryText();
                        // A search starts only when the keyboard closes and the query has at least
                        // 3 characters and differs from the last one searched; it is saved before
                        // the search runs.
                        if (!q.isEmpty() && q.length() >= 3 && !q.equals(((GlobalSearchActivity) qField).currentQuery)) {
                            ((GlobalSearchActivity) qField).settingsHelper.saveSearchQuery(q);
                            ((GlobalSearchActivity) qField).currentQuery = q;
                            ((GlobalSearchActivity) qField).startSearch(q);
                        }
                    }
                }
                break;
            }
            case 2: {
                ProgramGuideRowGridView g = (ProgramGuideRowGridView) target;
                ViewTreeObserver vto = g.getViewTreeObserver();
                // The listener is removed first so it runs only once per registration.
                vto.removeOnGlobalLayoutListener(this);

                g.isLayoutListenerRegistered = false;
                ProgramGuideRowGridView.onLayoutComplete(g);
                break;
            }
            case 3: {
                SynopsisAutoScrollView view = (SynopsisAutoScrollView) target;
                ViewTreeObserver vto = view.getViewTreeObserver();
                vto.removeOnGlobalLayoutListener(this);
                if (SynopsisAutoScrollView.canScroll(view)) {
                    view.autoScrolling = true;

                    View child = view.getChildAt(0);
                    boolean isTextView = child instanceof TextView;

                    if (isTextView) {
                        TextView tv = (TextView) child;
                        String text = tv.getText().toString();
                        int textHeight = tv.getLayout() != null ? tv.getLayout().getHeight() : 0;

                        if (textHeight > 0) {
                            int visibleHeight = view.getHeight();
                            // Enough copies are made to more than fill the view, with at least 2.
                            // Example: a 300 px view and 100 px of text give 300/100+2 = 5 copies.
                            int neededCopies = Math.max(2, (visibleHeight / textHeight) + 2);

                            StringBuilder sb = new StringBuilder();
                            for (int i = 0; i < neededCopies; i++) {
                                sb.append(text);
                                if (i < neededCopies - 1) {
                                    sb.append("\n\n");
                                }
                            }
                            tv.setText(sb.toString());
                            view.requestLayout();
                        }
                    }

                    // The first scroll step is posted only after startDelayMs.
                    view.handler.postDelayed(view.scrollRunnable, view.startDelayMs);
                    view.setVerticalFadingEdgeEnabled(true);
                    if (isTextView) {
                        TextView tv = (TextView) child;
                        int lineHeight = tv.getLineHeight();
                        // The fade is about 70% of one line, or 15% of the view height when the
                        // line height is 0, and is never below 1 px.
                        int fadeLength = lineHeight > 0 ? Math.max(1, (int) (lineHeight * 0.7f)) : Math.max(1, (int) (view.getHeight() * 0.15f));
                        view.setFadingEdgeLength(fadeLength);
                    } else {
                        view.setFadingEdgeLength(Math.max(1, (int) (view.getHeight() * 0.15f)));
                    }
                } else {
                    // Content that cannot scroll gets no auto-scroll and no fading edge.
                    view.autoScrolling = false;
                    view.setVerticalFadingEdgeEnabled(false);
                }
                break;
            }
            case 4: {
                n.e_2 popup = (n.e_2) target;
                if (!popup.b()) {
                    return;
                }
                ArrayList arrayList = popup.s;
                if (arrayList.size() <= 0 || ((n.d_2) arrayList.get(0)).a.J) {
                    return;
                }
                View view = popup.z;
                if (view == null || !view.isShown()) {
                    popup.dismiss();
                    return;
                } else {
                    Iterator it = arrayList.iterator();
                    while (it.hasNext()) {
                        ((n.d_2) it.next()).a.c();
                    }
                    return;
                }
            }
            case 5: {
                n.c0_2 popup = (n.c0_2) target;
                if (!popup.b()) return;
                o.t1_2 s1 = popup.s;
                if (s1.J) return;
                if (popup.x == null || !popup.x.isShown()) {
                    popup.dismiss();
                } else {
                    s1.c();
                }
                break;
            }
            case 6: {
                AppCompatSpinner s = (AppCompatSpinner) target;
                if (!s.getInternalPopup().b()) {
                    int w = o.y_2.b(s);
                    int h = o.y_2.a(s);
                    s.f.m(w, h);
                }
                ViewTreeObserver viewTreeObserver = s.getViewTreeObserver();
                if (viewTreeObserver != null) {
                    o.x_2.a(viewTreeObserver, this);
                }
                break;
            }
            case 7: {
                o.d0 d = (o.d0) target;
                View anchor = d.R;
                WeakHashMap weakHashMap = v0.t0_2.a;
                // The popup is dismissed once its anchor is detached or has no visible part on
                // screen; otherwise it is repositioned.
                if (!anchor.isAttachedToWindow() || !anchor.getGlobalVisibleRect(notify.P)) {
                    d.dismiss();
                } else {
                    d.s();
                    d.c();
                }
                break;
            }
            case 8: {
                SubscriptionActivity activity = (SubscriptionActivity) target;
                // Keyboard detection
                if (activity.fireRedeemLayout != null && activity.fireRedeemLayout.getVisibility() == View.VISIBLE) {
                    View decorView = activity.getWindow().getDecorView();
                    View rootView = decorView.getRootView();
                    if (rootView != null) {
                        Rect r = new Rect();
                        decorView.getWindowVisibleDisplayFrame(r);
                        int screenHeight = rootView.getHeight();
                        boolean isOpen = (screenHeight - r.height()) > screenHeight * 0.25f;
                        if (isOpen != activity.keyboardShown) {
                            activity.keyboardShown = isOpen;
                            // When the keyboard closes, the cursor is hidden and the follow-up
                            // action is posted, not run during this layout pass.
                            if (!isOpen) {
                                if (activity.fireCodeInput != null) {
                                    activity.fireCodeInput.setCursorVisible(false);
                                    if (activity.fireRedeemLayout != null && activity.fireRedeemLayout.getVisibility() == View.VISIBLE) {
                                        activity.fireRedeemLayout.post(new SubscriptionActionRunnable(activity, 1));
                                    }
                                }
                            } else if (activity.fireCodeInput != null) {
                                activity.fireCodeInput.setCursorVisible(true);
                            }
                        }
                    }
                } else {
                    activity.keyboardShown = false;
                }
                break;
            }
            default: {
                NavigationView view = (NavigationView) target;
                int[] location = view.w;
                view.getLocationOnScreen(location);
                // atTop is true when the view sits at y = 0 on screen; the header's top padding is
                // changed only when that changes.
                boolean atTop = location[1] == 0;
                v7.r_2 presenter = view.t;
                if (presenter.I != atTop) {
                    presenter.I = atTop;
                    int topPadding = (presenter.b.getChildCount() <= 0 && presenter.I) ? presenter.K : 0;
                    View header = presenter.a;
                    header.setPadding(0, topPadding, 0, header.getPaddingBottom());
                }
                view.setDrawTopInsetForeground(atTop && view.z);
                int left = location[0];
                view.setDrawLeftInsetForeground(left == 0 || view.getWidth() + left == 0);
                Activity curActivity = null;
                // Unwraps ContextWrapper layers until an Activity is found; if there is none, the
                // bottom and right inset checks are skipped.
                for (Context context = view.getContext(); context instanceof ContextWrapper; context = ((ContextWrapper) context).getBaseContext()) {
                    if (context instanceof Activity) {
                        curActivity = (Activity) context;
                        break;
                    }
                }
                if (curActivity != null) {
                    Rect visible = v7.z_2.f(curActivity);
                    boolean atBottom = visible.height() - view.getHeight() == location[1];
                    int navigationBarColor = curActivity.getWindow().getNavigationBarColor();
                    // The bottom inset is not drawn when the navigation bar color is fully
                    // transparent.
                    boolean isTransparent = Color.alpha(navigationBarColor) == 0;
                    view.setDrawBottomInsetForeground(atBottom && !isTransparent && view.A);

                    boolean atRight = visible.width() == location[0] ||
                            visible.width() - view.getWidth() == location[0];
                    view.setDrawRightInsetForeground(atRight);
                }
                break;
            }
        }
    }
}
