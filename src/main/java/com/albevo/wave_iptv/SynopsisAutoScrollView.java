/*
 * Scrolls the synopsis text slowly from its current position down to the bottom at a fixed number
 * of pixels per second. startAutoScroll, run through scrollRunnable on a main-looper Handler,
 * measures the distance left and starts a linear Scroller for it. computeScroll moves the view
 * each frame while the Scroller runs. When the Scroller finishes, it posts scrollRunnable again
 * unless a pause flag is set or stopAutoScroll cleared autoScrolling. pauseAutoScroll and
 * stopAutoScroll cancel the pending runnable and abort the animation.
 */
package com.albevo.wave_iptv;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ScrollView;
import android.widget.Scroller;

public class SynopsisAutoScrollView extends ScrollView {
    /**
     * Uses a LinearInterpolator, so the scroll keeps a constant speed from start to end instead of
     * easing in or out.
     */
    public final Scroller scroller;
    /**
     * Bound to the main looper; scrollRunnable is posted here, and stop and pause remove it from
     * here.
     */
    public final Handler handler;
    /**
     * computeScroll reposts scrollRunnable only while this is true and endPaused, startPaused and
     * userPaused are all false.
     */
    public boolean autoScrolling = false;
    public boolean endPaused = false;
    public boolean startPaused = false;
    /** Set while the user has paused the auto-scroll with OK. */
    public boolean userPaused = false;

    // Valeurs par défaut — tu peux les modifier via les setters
    public int startDelayMs = 5000;       // délai avant début scroll automatique
    public int startPauseDelayMs = 5000;     // pause après reset en haut avant reprise
    public int endPauseDelayMs = 5000;       // pause quand on touche le bas
    /**
     * The setter keeps this at least 1, because startAutoScroll divides by it; assigning the field
     * directly skips that clamp.
     */
    public int scrollSpeedPxPerSec = 10;   // vitesse, minimum 1

    /**
     * A single fixed instance, so handler.removeCallbacks can find and cancel the copy that was
     * posted.
     */
    public final Runnable scrollRunnable = this::startAutoScroll;

    public SynopsisAutoScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

        scroller = new Scroller(context, new LinearInterpolator());
        handler = new Handler(Looper.getMainLooper());
        setVerticalScrollBarEnabled(false);
    }

    /**
     * Sets autoScrolling before the bottom check, so the flag becomes true even when no scroll is
     * started.
     */
    private void startAutoScroll() {
        if (!canScroll(this)) {
            return;
        }
        autoScrolling = true;
        startPaused = false;

        int maxY = getMaxScrollY();
        Log.d("SynopsisAutoScrollView", "startAutoScroll : " + getScrollY() + " / " + maxY + ", remainingDistance: " + (maxY - getScrollY()));
        // Already at or past the bottom, so no Scroller segment is started.
        if (getScrollY() >= maxY) {
            return;
        }

        int remainingDistance = maxY - getScrollY();
        // Turns distance into time at the configured speed, e.g. 220 px left at 10 px/s gives 220
        // * 1000 / 10 = 22000 ms.
        int duration = (remainingDistance * 1000) / scrollSpeedPxPerSec;

        scroller.startScroll(getScrollX(), getScrollY(), 0, remainingDistance, duration);
        invalidate();
    }

    /**
     * Content height minus the height inside the padding, never negative, e.g. a 300 px view with
     * 10 px top and bottom padding and a 500 px child gives 500 - 280 = 220.
     */
    private int getMaxScrollY() {
        View child = getChildAt(0);
        if (child != null) {
            int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
            return Math.max(0, child.getHeight() - viewHeight);
        }
        return 0;
    }

    /**
     * Clears every flag and the pending runnable, so computeScroll cannot restart scrolling after
     * the Scroller is aborted.
     */
    public final void stopAutoScroll() {
        autoScrolling = false;
        startPaused = (false);
        endPaused = (false);
        userPaused = false;
        handler.removeCallbacks(scrollRunnable);
        if (!scroller.isFinished())
            scroller.abortAnimation();
    }

    @Override
    public final void computeScroll() {
        super.computeScroll();
        // Stays true while the Scroller animates; scrollTo keeps x at 0, and
        // postInvalidateOnAnimation schedules the next frame, which calls computeScroll again.
        if (scroller.computeScrollOffset()) {
            int newY = scroller.getCurrY();
            scrollTo(0, newY);
            postInvalidateOnAnimation();
        } else if (autoScrolling && !endPaused && !startPaused && !userPaused) {
            Log.d("SynopsisAutoScrollView", "computeScroll : scroller fini, relance de scrollRunnable");
            // Runs startAutoScroll on a later pass of the main loop; it starts a new segment if
            // the bottom is now further down, otherwise it returns without scrolling.
            handler.post(scrollRunnable);
        }

    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the loop when the view leaves the window, so no runnable stays queued for a
        // detached view.
        stopAutoScroll();
    }

    // Setters pour permettre à l'utilisateur de modifier les délais et la vitesse

    public void setStartDelayMs(int ms) {
        this.startDelayMs = ms;
    }

    public void setStartPauseDelayMs(int ms) {
        this.startPauseDelayMs = ms;
    }

    public void setEndPauseDelayMs(int ms) {
        this.endPauseDelayMs = ms;
    }

    public void setScrollSpeedPixelsPerSecond(int speedPxPerSec) {
        this.scrollSpeedPxPerSec = Math.max(1, speedPxPerSec);
    }

    /**
     * Scrollable when the child plus padding is taller than the view, e.g. a 500 px child with 20
     * px of padding gives 520 > 300 for a 300 px view; with no child it returns false.
     */
    public static boolean canScroll(SynopsisAutoScrollView scrollView) {
        View child = scrollView.getChildAt(0);
        if (child != null) {
            int totalHeight = child.getHeight() + scrollView.getPaddingTop() + scrollView.getPaddingBottom();
            int scrollableHeight = scrollView.getHeight();
            return scrollableHeight < totalHeight;
        }
        return false;
    }

    public final boolean isAutoScrolling() {
        return autoScrolling;
    }

    public final boolean isPausedState() {
        return userPaused;
    }

    /** Holds the scroll where it is until resumeAutoScroll. */
    public final void pauseAutoScroll() {
        // autoScrolling stays set, so resumeAutoScroll can continue from the current scrollY
        // without a call to stop first.
        userPaused = true;
        handler.removeCallbacks(scrollRunnable);
        if (!scroller.isFinished())
            scroller.abortAnimation();
    }

    /**
     * Clearing userPaused before posting lets computeScroll keep reposting once the new segment
     * finishes.
     */
    public final void resumeAutoScroll() {
        userPaused = false;
        handler.post(scrollRunnable);
    }

    /**
     * Static access to the private getMaxScrollY, using the same content-minus-visible-height
     * result.
     */
    public static int maxScrollOf(SynopsisAutoScrollView scrollView) {
        // Compute max scroll extent: content height - visible height
        return scrollView.getMaxScrollY();
    }

}
