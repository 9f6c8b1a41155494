/*
 * Scrolls an overflowing text view vertically with a looping, linear animation. External setText
 * calls store the original text and clear the loop measurements. startScrolling measures the
 * laid-out text; on the first pass it replaces the text with five separated copies and returns,
 * and a later pass over the repeated text builds an infinitely repeating ValueAnimator. The
 * settingText flag marks these internal text swaps so the override does not reset state. Attach,
 * detach, visibility, window-focus and text changes stop and restart scrolling, and a global
 * layout listener defers the start until a layout exists.
 */
package com.albevo.wave_iptv;

import app.dao.AnimationEndHandler;

import android.animation.ValueAnimator;
import android.content.Context;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import app.epg.AutoScrollUpdateListener;
import app.epg.GlobalLayoutHandler;

public class AutoScrollTextView extends AppCompatTextView {

    /**
     * Number of newline characters in the loop separator, counted once when the class loads:
     * "\n\n" gives 2, so the separator is two line heights tall.
     */
    public static final int loopSeparatorCount;

    static {
        final String s = "\n\n";
        int c = 0;
        if (!TextUtils.isEmpty(s)) {
            for (int i = 0; i < s.length(); i++) {
                if (s.charAt(i) == '\n') c++;
            }
        }
        loopSeparatorCount = c;
    }

    /**
     * True only while this class calls super.setText with its own looped or restored text, so the
     * overridden setText keeps baseText, bufferType and the loop measurements.
     */
    public boolean settingText = false;

    /**
     * True once the shown text is the repeated copy rather than baseText; it selects which branch
     * of startScrolling measures the layout.
     */
    public boolean looping = false;

    /**
     * Set on the first cycle: the overflow is the text height minus the visible height, and one
     * loop is one copy plus the separator, e.g. content 1000 px with a 40 px line gives loopLength
     * 1080.
     */
    public float overflowHeight = 0f;
    public float contentHeight = 0f;
    public float loopLength = 0f;
    public float loopTotalLength = 0f;

    public static void detachLayoutListener(AutoScrollTextView view, GlobalLayoutHandler listener) {
        view.removeGlobalLayoutListenerSafe(listener);
    }

    /**
     * Two separator lines at a 40 px line height give 80 px.
     */
    private float getLoopSeparatorHeightPx() {
        if (loopSeparatorCount <= 0) return 0f;
        return getLineHeight() * loopSeparatorCount;
    }

    /**
     * The observer is checked with isAlive first because a dead ViewTreeObserver throws when used.
     */
    private void removeGlobalLayoutListenerSafe(ViewTreeObserver.OnGlobalLayoutListener listener) {
        final ViewTreeObserver observer = getViewTreeObserver();
        if (observer != null && observer.isAlive()) {
            observer.removeOnGlobalLayoutListener(listener);
        }
    }

    /**
     * Ellipsizing is turned off so the full text is laid out and can overflow the view, which is
     * what scrolling needs.
     */
    public AutoScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEllipsize(null);
        setVerticalScrollBarEnabled(false);
    }

    /**
     * Pixels per second, used as a divisor for the duration; the setter keeps it at 1 or more.
     */
    public int scrollSpeed = 4;
    public int startDelayMs = 5000;
    /**
     * scrollAllowed gates tryStartScroll; returnToStart decides whether resetScroll jumps to the
     * top; startFromBeginning decides whether the next start goes to 0 or keeps the current
     * offset; delayPending skips the start delay once after a resume.
     */
    public boolean scrollAllowed = true;
    public boolean returnToStart = true;
    public boolean startFromBeginning = true;
    public boolean layoutListenerRegistered;
    public boolean resetOnStop;
    public float scrollPosition = 0f;
    public float scrollCarry = 0f;
    public boolean delayPending = false;
    public int savedScrollY = 0;
    @Nullable
    public ValueAnimator scrollAnimator;

    public CharSequence baseText;
    public BufferType bufferType;

    /**
     * Never returns null: the stored original text wins, otherwise the current text or "" is
     * returned.
     */
    public CharSequence getBaseText() {
        if (!TextUtils.isEmpty(baseText)) return baseText;
        final CharSequence t = getText();
        return (t == null) ? "" : t;
    }

    public final GlobalLayoutHandler layoutListener =
            new GlobalLayoutHandler(this, 0);

    /**
     * The flag stops the same listener from being added twice; stopScrolling clears it so a later
     * call adds the listener again.
     */
    public final void registerLayoutListener() {
        if (layoutListenerRegistered) return;
        layoutListenerRegistered = true;
        final ViewTreeObserver observer = getViewTreeObserver();
        if (observer != null && observer.isAlive()) {
            observer.addOnGlobalLayoutListener(layoutListener);
        }
    }

    /**
     * Non-positive speeds become 1, which avoids a division by zero in startScrolling.
     */
    public void setScrollSpeedPxPerSecond(int speed) {
        scrollSpeed = Math.max(1, speed);
        restartScroll();
    }

    public void setScrollStartDelayMs(int delayMs) {
        startDelayMs = Math.max(0, delayMs);
        restartScroll();
    }

    /**
     * The jump to the top is skipped for exactly one reset after pauseScroll, because
     * returnToStart is set back to true at the end.
     */
    public final void resetScroll() {
        resetOnStop = false;

        setVerticalFadingEdgeEnabled(false);

        if (returnToStart) {
            scrollTo(0, 0);
            scrollPosition = 0f;
        }
        scrollCarry = 0f;
        returnToStart = true;
    }

    /**
     * Because scrollAllowed is false, stopScrolling sets returnToStart to false, so any
     * resetScroll it triggers keeps the offset; the saved offset is then applied again.
     */
    public final void pauseScroll() {
        savedScrollY = getScrollY();

        scrollAllowed = false;
        returnToStart = false;
        stopScrolling();

        final int y = Math.max(0, savedScrollY);
        scrollTo(0, y);
        scrollPosition = savedScrollY;
    }

    public final void resumeScroll() {
        if (!scrollAllowed) {
            scrollAllowed = true;
        }

        startFromBeginning = false;
        delayPending = true;

        // The saved offset is clamped to the scrollable range: 900 px saved with a 1200 px layout
        // and 400 px of visible height gives target 800.
        final int y = Math.max(0, savedScrollY);
        int target = y;
        if (getLayout() != null) {
            final int vh = getHeight() - getPaddingTop() - getPaddingBottom();
            final int max = Math.max(0, getLayout().getHeight() - vh);
            target = Math.min(target, max);
        }

        scrollTo(0, target);

        tryStartScroll();
    }

    public final void startScrolling() {
        final Layout layout = getLayout();

        // Layout pas encore prêt : on attend le global layout, sans casser le delay.
        if (layout == null) {
            registerLayoutListener();
            return;
        }

        // A non-positive height means the view has no visible content area, so there is nothing to
        // scroll.
        final int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (viewHeight <= 0) {
            stopScrolling();
            return;
        }

        final int lineHeightPx = getLineHeight();
        // Overflow of one step or less is ignored: a 40 px line gives a 4 px step.
        final int stepPx = Math.max(1, Math.round(lineHeightPx * 0.10f));

        final int firstTextHeight = layout.getHeight();
        if (!looping && (firstTextHeight - viewHeight) <= stepPx) {
            if (looping && !settingText) {
                settingText = true;
                super.setText(baseText, bufferType);
                settingText = false;
                looping = false;
            }

            stopScrolling();
            return;
        }

        final int maxScroll;

        final int textHeight;
        if (!looping) {
            // Premier cycle en boucle: mesure sur le texte original.
            textHeight = firstTextHeight;
            maxScroll = textHeight - viewHeight;  // overflow réel
            overflowHeight = maxScroll;
            contentHeight = textHeight;

            final float loopSeparatorHeight = getLoopSeparatorHeightPx();
            loopLength = contentHeight + loopSeparatorHeight;
            // Example: overflow 600 px and loopLength 1080 give 600 + 4 × 1080 = 4920.
            loopTotalLength = overflowHeight + loopLength * 4f;

            // Shows the repeated text and returns without animating; super.setText also fires
            // onTextChanged, which posts a restart, and the animation is built on a later pass
            // over the repeated text's layout.
            if (!settingText && !TextUtils.isEmpty(baseText)) {
                final CharSequence base = baseText;
                final CharSequence loopText;

                if (TextUtils.isEmpty(base)) {
                    loopText = "";
                } else {
                    final CharSequence separator = "\n\n";

                    final int copies = 5;
                    // Five copies need four separators between them, so the array holds 9 parts.
                    final CharSequence[] parts = new CharSequence[copies + (copies - 1)];

                    int idx = 0;
                    for (int i = 0; i < copies; i++) {
                        if (i > 0) {
                            parts[idx++] = separator;
                        }
                        parts[idx++] = base;
                    }

                    loopText = TextUtils.concat(parts);
                }
                settingText = true;
                super.setText(loopText, bufferType);
                settingText = false;
                looping = true;
                registerLayoutListener();
                return;
            }
        } else {
            // Cycles suivants: mesure sur le texte répété.
            final int baseHeight = getLayout().getHeight();
            // Here maxScroll covers all the copies, because the layout now holds the repeated
            // text.
            maxScroll = baseHeight - viewHeight;

            // If even the repeated text no longer overflows, the original text is restored and
            // scrolling stops.
            if (maxScroll <= stepPx) {
                if (looping && !settingText) {
                    settingText = true;
                    super.setText(baseText, bufferType);
                    settingText = false;
                    looping = false;
                }
                stopScrolling();
                return;
            }

            if (looping) {
                loopTotalLength = maxScroll;
                if (loopLength <= 0f) loopLength = maxScroll;
            }
        }

        // Duration is the overflow divided by the speed, capped at two minutes: 4920 px at 4 px/s
        // would be 1230000 ms, which becomes 120000.
        long durationMs = Math.min(
                (long) Math.ceil(maxScroll * 1000f / scrollSpeed),
                120000L
        );
        if (durationMs <= 0) durationMs = 1;

        // Any previous animator is cancelled so only one drives the scroll.
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
            scrollAnimator = null;
        }

        scrollCarry = 0f;
        if (startFromBeginning) {
            scrollTo(0, 0);
            scrollPosition = 0f;
        } else {
            final int currentY = getScrollY();
            final float desired = Math.min(currentY, maxScroll);
            scrollPosition = desired;
            scrollTo(0, Math.round(desired));
        }
        scrollCarry = 0f;
        // Later starts return to the top again unless resumeScroll clears this flag.
        startFromBeginning = true;

        // The animator runs from 0 to maxScroll at a constant rate and restarts at 0 forever; each
        // value goes to AutoScrollUpdateListener together with maxScroll.
        final ValueAnimator animator = ValueAnimator.ofFloat(0f, maxScroll);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(durationMs);
        // After a resume the delay is skipped once, and the flag is consumed here.
        animator.setStartDelay(delayPending ? 0 : startDelayMs);
        delayPending = false;
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new AutoScrollUpdateListener(this, maxScroll));
        animator.addListener(new AnimationEndHandler(this, 7));

        animator.start();

        scrollAnimator = animator;
    }

    public final void restartScroll() {
        stopScrolling();
        // The start is posted so it runs after the current message, once pending layout work has
        // been handled.
        if (isAttachedToWindow() && scrollAllowed) post(this::tryStartScroll);
        // Si le layout n'est pas prêt, tryStartScroll() active le listener globalLayout,
        // et l'animation se lancera dans startScrolling() avec le délai correct.
    }

    public final void tryStartScroll() {
        if (!scrollAllowed) return;
        if (!isAttachedToWindow()) return;
        // Empty text has nothing to scroll.
        if (TextUtils.isEmpty(getText())) return;

        // Layout pas prêt -> on s’abonne et on laisse startScrolling s’exécuter plus tard.
        if (!isLaidOut() || getLayout() == null) {
            registerLayoutListener();
            return;
        }

        startScrolling();
    }

    public final void stopScrolling() {
        final boolean hadAnimator;

        // The flag is cleared together with the listener so registerLayoutListener can add it
        // again later.
        layoutListenerRegistered = false;
        removeGlobalLayoutListenerSafe(layoutListener);

        if (!scrollAllowed) {
            returnToStart = false;
        }

        hadAnimator = (scrollAnimator != null);
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
            scrollAnimator = null;
        }

        scrollCarry = 0f;

        // A reset runs when no animation was running, or when resetOnStop asks for one; stopping a
        // running animation otherwise leaves the offset where it is.
        if (!hadAnimator || resetOnStop) {
            resetScroll();
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        tryStartScroll();
    }

    @Override
    public final void onDetachedFromWindow() {
        stopScrolling();
        super.onDetachedFromWindow();
    }

    @Override
    public final void onVisibilityChanged(@androidx.annotation.NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (changedView == this) {
            if (visibility == VISIBLE) restartScroll();
            else stopScrolling();
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            restartScroll();
        } else {
            stopScrolling();
        }
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (isAttachedToWindow()) restartScroll();
    }

    @Override
    public final void setText(CharSequence text, BufferType type) {
        // A null buffer type becomes NORMAL before it is stored or passed on.
        BufferType safeType = (type == null) ? BufferType.NORMAL : type;

        // Only calls from outside the class replace the original text and clear the loop
        // measurements; internal swaps keep them.
        if (!settingText) {
            baseText = (text == null) ? "" : text;
            bufferType = safeType;

            // Nouveau texte => on recalcule tout
            looping = false;
            overflowHeight = 0f;
            contentHeight = 0f;
            loopLength = 0f;
            loopTotalLength = 0f;
        }

        stopScrolling();
        super.setText(text, safeType);

        if (isAttachedToWindow()) post(this::tryStartScroll);
    }
}
