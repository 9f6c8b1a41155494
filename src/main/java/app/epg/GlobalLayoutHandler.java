/*
 * Runs layout-time work for one of several views or activities, chosen by mode. Mode 0 starts
 * scrolling an AutoScrollTextView once it is laid out, mode 2 finishes a program guide row's
 * layout, and mode 3 sets up synopsis auto-scroll and fading edges. Modes 1 and 8 detect the soft
 * keyboard in the search and subscription screens by comparing the visible display frame with the
 * root view height. Modes 2 and 3 unregister themselves on their first pass, and mode 0 hands
 * itself to AutoScrollTextView.detachLayoutListener. Modes 1 and 8 stay registered and act only
 * when the keyboard state changes, which they track in fields of their activity.
 */
package app.epg;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.albevo.wave_iptv.AutoScrollTextView;
import com.albevo.wave_iptv.GlobalSearchActivity;
import com.albevo.wave_iptv.ProgramGuideRowGridView;
import com.albevo.wave_iptv.SynopsisAutoScrollView;
import com.albevo.wave_iptv.ui.activities.SubscriptionActivity;
import app.customgroups.SubscriptionActionRunnable;


/**
 * Global layout listener whose mode selects the target object and the work done on each layout pass.
 * (The appcompat/material popups' and navigation view's own listeners, merged in under other modes
 * that nothing in the app creates, are left to those libraries.)
 */
public final class GlobalLayoutHandler implements ViewTreeObserver.OnGlobalLayoutListener {
    public final int mode;
    /**
     * Cast to a different type in each mode, so a target that doesn't match its mode throws
     * ClassCastException on the first layout pass.
     */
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
                // The flag is cleared here, so any later pass that still reaches this listener
                // does nothing and scrolling starts only once.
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
                // Example: with a root height of 1080 and a visible frame of 700, keypadHeight is
                // 380. That exceeds 1080 × 0.25 = 270, so the keyboard counts as open.
                int keypadHeight = screenHeight - r.height();

                // If the keyboard height is greater than 25% of the window height,
                // assume the keyboard is open
                boolean isKeyboardOpen = keypadHeight > screenHeight * 0.25;

                // hasLoadedSections is used here as the last seen keyboard state, so the code
                // below runs only on an open/closed transition, not on every layout pass.
                if (isKeyboardOpen != activity.hasLoadedSections) {
                    activity.hasLoadedSections = isKeyboardOpen;
                    // Only launch search when the keyboard is closed
                    if (!isKeyboardOpen) {
                        Object qField = activity;
                        String q = ((GlobalSearchActivity) qField).getQueryText();
                        // The query must be at least 3 characters long and differ from
                        // currentQuery. Closing the keyboard again with unchanged text therefore
                        // does not save or rerun the search.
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
                // Removed before any work, so onLayoutComplete runs once for this registration
                // even if further layout passes follow.
                vto.removeOnGlobalLayoutListener(this);

                g.isLayoutListenerRegistered = false;
                ProgramGuideRowGridView.onLayoutComplete(g);
                break;
            }
            case 3: {
                SynopsisAutoScrollView view = (SynopsisAutoScrollView) target;
                ViewTreeObserver vto = view.getViewTreeObserver();
                vto.removeOnGlobalLayoutListener(this);
                // When the view cannot scroll, the else branch turns both auto-scrolling and the
                // fading edge off.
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
                            // Example: visibleHeight 300 and textHeight 120 give 300 / 120 = 2,
                            // plus 2, so 4 copies. The result is never below 2. textHeight 0 (no
                            // layout yet) skips duplication entirely.
                            int neededCopies = Math.max(2, (visibleHeight / textHeight) + 2);

                            StringBuilder sb = new StringBuilder();
                            for (int i = 0; i < neededCopies; i++) {
                                sb.append(text);
                                if (i < neededCopies - 1) {
                                    // The blank-line separator goes between copies only, never
                                    // after the last one.
                                    sb.append("\n\n");
                                }
                            }
                            tv.setText(sb.toString());
                            // The text's height has just grown, so a new layout is requested
                            // before scrolling begins.
                            view.requestLayout();
                        }
                    }

                    // Scrolling starts after startDelayMs through the view's own handler, whether
                    // or not the text was duplicated.
                    view.handler.postDelayed(view.scrollRunnable, view.startDelayMs);
                    view.setVerticalFadingEdgeEnabled(true);
                    if (isTextView) {
                        TextView tv = (TextView) child;
                        int lineHeight = tv.getLineHeight();
                        // Example: a line height of 40 gives a fade of (int)(40 × 0.7) = 28 px.
                        // With no line height, the fade is 15% of the view height instead, and
                        // never less than 1 px.
                        int fadeLength = lineHeight > 0 ? Math.max(1, (int) (lineHeight * 0.7f)) : Math.max(1, (int) (view.getHeight() * 0.15f));
                        view.setFadingEdgeLength(fadeLength);
                    } else {
                        view.setFadingEdgeLength(Math.max(1, (int) (view.getHeight() * 0.15f)));
                    }
                } else {
                    view.autoScrolling = false;
                    view.setVerticalFadingEdgeEnabled(false);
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
                        // Same 25% threshold as mode 1, computed in float. Example: root height
                        // 1920 and frame height 1200 give 720 > 480, so the keyboard counts as
                        // open.
                        boolean isOpen = (screenHeight - r.height()) > screenHeight * 0.25f;
                        if (isOpen != activity.keyboardShown) {
                            activity.keyboardShown = isOpen;
                            // On close, the code input's cursor is hidden, and
                            // SubscriptionActionRunnable mode 1 is posted if the layout is still
                            // visible. On open, the cursor is shown again.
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
        }
    }
}
