/*
 * Binds one content card in a horizontal row and moves D-pad focus between cards and rows. bind
 * fills the views through bindCard, attaches new click, long-click, focus and key listeners that
 * carry the row position and sort order, and sets the first card's left focus target to a menu.
 * focusPosition scrolls the row until the target card is fully visible, then focuses it. Its
 * delayed retries stop when the static focusToken changes or focus leaves the list.
 * focusAdjacentSection finds the outer rows list and scrolls it to the neighbouring row. The
 * throttle state used by isKeyThrottled is static, so every holder shares it.
 */
package app.zalririx;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSmoothScroller;
import com.albevo.wave_iptv.utils.StickyAnchorSmoothScroller;

import app.epg.FocusChangeHandler;
import app.epg.FocusRetryTask2;
import app.epg.FragmentResultForwarder;
import app.epg.ItemClickListener;
import app.epg.KeyHandler;
import com.bumptech.glide.request.RequestOptions;
import tasks.StickyCenterTask;
import app.scroll.SnapScrollTask;
import app.scroll.SnapSmoothScroller;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.utils.StickyLinearLayoutManager;
import com.albevo.wave_iptv.utils.recyclerview.TopSnappingLinearLayoutManager;

import java.util.Locale;

public final class ZalriRixCardHolder extends RecyclerView.ViewHolder {
    /**
     * One interpolator shared by every smoothScrollBy call that focusPosition makes.
     */
    public static final DecelerateInterpolator interpolator = new DecelerateInterpolator();
    /**
     * Event time in milliseconds of the last key that got through the throttle.
     */
    public static long lastKeyTime = 0L;
    /**
     * Repeat count of the last accepted key; 0 means a fresh press.
     */
    public static int lastRepeatCount = 0;
    /**
     * Keys with an event time before this value are dropped at once.
     */
    public static long keyBlockUntil = 0L;
    // Incremented on every focus request so that stale delayed retries can be ignored
    public static long focusToken = 0L;
    public final ImageView poster;
    public final TextView title;
    public final TextView rating;
    public final View ratingRow;
    public final TextView unavailable;

    /**
     * The card last passed to bindCard, kept so later handlers can read it.
     */
    public ChannelEntry card;
    public ZalriRixCardHolder(View itemView) {
        super(itemView);
        poster = itemView.findViewById(R.id.ivZalriRixCardPoster);
        title = itemView.findViewById(R.id.zalvoLinCardTitle);
        rating = itemView.findViewById(R.id.zalvoLinCardRating);
        ratingRow = itemView.findViewById(R.id.zalriRixCardRatingRow);
        unavailable = itemView.findViewById(R.id.zalvoLinUnavailable);
    }

    public final void bind(ChannelEntry card,
              int adapterPosition, SectionSource sortOrder, int sectionPosition, LookupOptions uiState,
              FragmentResultForwarder cardClickListener,
              FragmentResultForwarder cardLongClickListener,
              FragmentResultForwarder cardFocusListener) {
        bindCard(card, uiState);

        // Listeners are rebuilt on every bind, so they capture this binding's section position and
        // sort order instead of those of a row the holder served before recycling.
        itemView.setOnClickListener(
                new ItemClickListener(sectionPosition, cardLongClickListener, cardClickListener, this, sortOrder)
        );
        itemView.setOnLongClickListener(
                new CardLongClickListener(sectionPosition, cardFocusListener, cardLongClickListener, this, sortOrder)
        );
        itemView.setOnFocusChangeListener(
                new FocusChangeHandler(this, cardLongClickListener, sectionPosition, sortOrder)
        );
        itemView.setOnKeyListener(new KeyHandler(this, 25));

        // Only the first card in a row gets a left focus target, so pressing left there leaves the
        // row for a menu.
        if (adapterPosition == 0) {
            FilmsActivity activity = null;
            Context context = itemView.getContext();
            // Unwraps the context chain until it reaches a FilmsActivity. The loop ends when a
            // context is no longer a ContextWrapper.
            while (context instanceof ContextWrapper) {
                if (context instanceof FilmsActivity) {
                    activity = (FilmsActivity) context;
                    break;
                }
                context = ((ContextWrapper) context).getBaseContext();
            }

            int nextFocusLeftId = View.NO_ID;
            if (activity != null) {
                View menuView = activity.getMenuViewForContentType();
                if (menuView != null) {
                    nextFocusLeftId = menuView.getId();
                }
            } else {
                // Without that activity, a menu view with the known id anywhere in the window is
                // used instead. If none exists, the target stays NO_ID.
                View root = itemView.getRootView();
                if (root != null && root.findViewById(R.id.menuZalriRixClickable) != null) {
                    nextFocusLeftId = R.id.menuZalriRixClickable;
                }
            }

            itemView.setNextFocusLeftId(nextFocusLeftId);
        } else {
            // Clears any left target left over from an earlier binding at position 0, because
            // holders are reused across positions.
            itemView.setNextFocusLeftId(View.NO_ID);
        }
    }

    public final void bindCard(ChannelEntry card, LookupOptions uiState) {
        this.card = card;

        title.setText(card.title);
        itemView.setContentDescription(card.title);

        // A rating of 0 or below hides the whole row. A rating of 7.46 shows as "7.5", with the
        // default locale's decimal separator.
        if (card.rating > 0) {
            ratingRow.setVisibility(View.VISIBLE);
            String ratingText = String.format(Locale.getDefault(), "%.1f", card.rating);
            rating.setText(ratingText);
        } else {
            ratingRow.setVisibility(View.GONE);
        }

        // The badge appears only when the UI option is on and the card is unavailable. Its text
        // says the check is pending or that the card is unavailable.
        boolean showUnavailable = uiState.showUnavailableBadge && !card.available;
        if (showUnavailable) {
            int stringRes = card.pendingCheck
                    ? R.string.ui_my_wave_check
                    : R.string.ui_my_wave_unavailable;
            unavailable.setText(itemView.getContext().getString(stringRes));
        }
        unavailable.setVisibility(showUnavailable ? View.VISIBLE : View.GONE);

        // The primary poster is used only for available cards; unavailable ones fall through to
        // the backup URL or the default image.
        String poster = card.available ? card.posterUrl : null;
        String posterUrlBackup = card.backupPosterUrl;

        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.default_image)
                .error(R.drawable.default_image)
                .centerCrop();

        if (!TextUtils.isEmpty(poster)) {
            com.bumptech.glide.RequestBuilder<Drawable> req = com.bumptech.glide.Glide.with(itemView).load(poster).apply(options);
            if (!TextUtils.isEmpty(posterUrlBackup)) {
                com.bumptech.glide.RequestBuilder<Drawable> errorReq = com.bumptech.glide.Glide.with(itemView).load(posterUrlBackup).apply(options);
                // The backup URL becomes Glide's error request, so it is loaded only if the
                // primary URL fails.
                req = req.error(errorReq);
            }
            req.into(this.poster);
        } else if (!TextUtils.isEmpty(posterUrlBackup)) {
            com.bumptech.glide.Glide.with(itemView).load(posterUrlBackup).apply(options).into(this.poster);
        } else {
            int fallback = R.drawable.default_image;
            // Loading the default image through Glide, rather than skipping the load, replaces the
            // picture a recycled holder was still showing.
            com.bumptech.glide.Glide.with(itemView)
                    .load(fallback)
                    .apply(options)
                    .into(this.poster);
        }

        // Set initial scale based on current focus state
        float scale = itemView.hasFocus() ? 1.1f : 1.0f;
        // Both axes are set on every bind, so a recycled poster does not keep the 1.1 scale from a
        // card that was focused earlier.
        this.poster.setScaleX(scale);
        this.poster.setScaleY(scale);
    }

    /**
     * Guard for delayed focus retries. It fails once a newer request has bumped focusToken.
     * Otherwise it succeeds when nothing is focused, when the list itself is focused, or when the
     * focused view has the list among its ancestors.
     */
    public static boolean isFocusInside(View itemView, RecyclerView rv, long token) {
        if (token != focusToken) {
            return false;
        }
        View root = itemView.getRootView();
        if (root == null) {
            return false;
        }
        View focused = root.findFocus();
        // No focused view counts as inside, so a retry still proceeds while focus is briefly
        // nowhere during a scroll.
        if (focused == null) {
            return true;
        }
        if (focused == rv) {
            return true;
        }
        ViewParent parent = focused.getParent();
        while (parent instanceof View) {
            if (parent == rv) {
                return true;
            }
            parent = parent.getParent();
        }
        return false;
    }

    // Drops key events that arrive too quickly or repeat too fast
    public static boolean isKeyThrottled(KeyEvent event) {
        // A missing event time falls back to the uptime clock, which is the time base KeyEvent
        // uses.
        long now = event.getEventTime();
        if (now <= 0) {
            now = SystemClock.uptimeMillis();
        }
        if (now < keyBlockUntil) {
            return true;
        }
        int repeatCount = event.getRepeatCount();
        // Held keys may pass every 90 ms, fresh presses every 140 ms. For example, a press
        // accepted at t=1000 blocks another fresh press until t=1140.
        long minInterval = repeatCount > 0 ? 90L : 140L;
        // Repeats that do not go past the last accepted count, including those from an older hold,
        // are dropped.
        if (repeatCount > 0 && repeatCount <= lastRepeatCount) {
            return true;
        }
        // A repeat must be at least 2 counts past the last accepted one. After repeat 3, repeat 4
        // is dropped and repeat 5 can pass if 90 ms have also elapsed.
        if (repeatCount > 0 && (repeatCount - lastRepeatCount) < 2) {
            return true;
        }
        if (lastKeyTime != 0L && (now - lastKeyTime) < minInterval) {
            return true;
        }
        // Only accepted keys update the state, so dropped events do not extend the block window.
        lastKeyTime = now;
        lastRepeatCount = repeatCount;
        keyBlockUntil = now + minInterval;
        return false;
    }

    /**
     * Scrolls the row step by step until the card at position is fully inside the padded bounds,
     * then focuses it. It returns false only when there is no parent list, adapter or layout
     * manager, or when position is out of range. Otherwise it returns true, even while the focus
     * is still pending.
     */
    public final boolean focusPosition(int position, View itemView) {
        ViewParent parent = itemView.getParent();
        RecyclerView rv = null;
        if (parent instanceof RecyclerView) {
            rv = (RecyclerView) parent;
        }
        if (rv == null) {
            return false;
        }
        RecyclerView.Adapter<?> adapter = rv.getAdapter();
        if (adapter == null || position < 0 || position >= adapter.getItemCount()) {
            return false;
        }
        RecyclerView.LayoutManager lm = rv.getLayoutManager();
        if (lm == null) {
            return false;
        }
        // Focus cannot be moved while the list computes its layout, so the same call is posted to
        // run after the layout pass.
        if (rv.isComputingLayout()) {
            rv.post(() -> focusPosition(position, itemView));
            return true;
        }

        // A new token makes every retry posted by earlier calls give up in isFocusInside.
        final long token = ++focusToken;
        final RecyclerView list = rv;

        final View existing = lm.findViewByPosition(position);
        if (existing != null) {
            final int left = rv.getPaddingLeft();
            final int right = rv.getWidth() - rv.getPaddingRight();
            final int vLeft = existing.getLeft();
            final int vRight = existing.getRight();
            // The card is entirely between the left and right padding, so it can take focus
            // without scrolling.
            if (vLeft >= left && vRight <= right) {
                existing.requestFocus();
                return true;
            }
            // Scrolls just far enough to uncover the clipped edge. With left padding 16 and the
            // card's left at -50, dx is -66, which scrolls the row 66 px toward the start.
            int dx = vLeft < left ? (vLeft - left) : (vRight > right ? (vRight - right) : 0);
            if (dx != 0) {
                rv.smoothScrollBy(dx, 0, interpolator, 80);
            }
            // After 40 ms the method runs again. The card is then either fully visible and
            // focused, or scrolled once more.
            rv.postDelayed(() -> {
                if (isFocusInside(itemView, list, token)) {
                    focusPosition(position, itemView);
                }
            }, 40L);
            return true;
        }

        // The card is not laid out yet, so the code scrolls toward it by one card width plus its
        // margins. For example, 200 px plus 8 + 8 px margins gives 216 px. The attempt is then
        // retried.
        int width = itemView.getWidth();
        if (width <= 0) width = itemView.getMeasuredWidth();
        if (width <= 0) {
            ViewGroup.LayoutParams lp = itemView.getLayoutParams();
            if (lp != null && lp.width > 0) {
                width = lp.width;
            }
        }
        int extra = 0;
        ViewGroup.LayoutParams lp = itemView.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
            extra += mlp.getMarginStart() + mlp.getMarginEnd();
        }
        int totalWidth = Math.max(0, width + extra);
        if (totalWidth > 0) {
            // Scrolls away from or toward the start, depending on whether the target lies after or
            // before this holder's own position.
            int direction = position > rv.getChildAdapterPosition(itemView) ? 1 : -1;
            rv.smoothScrollBy(direction * totalWidth, 0, interpolator, 80);
        } else if (lm instanceof StickyLinearLayoutManager) {
            StickyLinearLayoutManager manager = (StickyLinearLayoutManager) lm;
            if (!manager.smoothScrollEnabled) {
                manager.scrollToPositionSticky(rv, position);
            } else {
                LinearSmoothScroller scroller = new StickyAnchorSmoothScroller(manager, rv.getContext(), 2);
                scroller.setTargetPosition(position);
                manager.startSmoothScroll(scroller);
                rv.post(new StickyCenterTask(manager, rv, position, 0));
            }
        } else if (lm instanceof LinearLayoutManager) {
            rv.smoothScrollToPosition(position);
        } else {
            rv.smoothScrollToPosition(position);
        }
        // Retries after 55 ms, once the card may have been laid out. This continues until the card
        // is focused, focus leaves the list, or a newer request arrives.
        rv.postDelayed(() -> {
            if (isFocusInside(itemView, list, token)) {
                focusPosition(position, itemView);
            }
        }, 55L);
        return true;
    }

    /**
     * Moves focus to the row above or below, with direction -1 or +1. Returning true tells the key
     * handler the event is consumed, even when nothing moves.
     */
    public final boolean focusAdjacentSection(int direction, View itemView) {
        ViewParent parent = itemView.getParent();
        RecyclerView cardsRecycler = null;
        if (parent instanceof RecyclerView) {
            cardsRecycler = (RecyclerView) parent;
        }
        if (cardsRecycler == null) {
            return false;
        }

        // The event is swallowed during a layout pass, instead of handing it to default focus
        // search.
        if (cardsRecycler.isComputingLayout()) {
            return true;
        }

        ViewParent holderParent = cardsRecycler.getParent();
        View sectionRootView = null;
        if (holderParent instanceof View) {
            sectionRootView = (View) holderParent;
        }
        if (sectionRootView == null) {
            return false;
        }

        // The outer rows list is the nearest RecyclerView ancestor of this card list.
        RecyclerView sectionsRecycler = null;
        ViewParent gp = cardsRecycler.getParent();
        while (gp != null) {
            if (gp instanceof RecyclerView) {
                sectionsRecycler = (RecyclerView) gp;
                break;
            }
            gp = gp.getParent();
        }
        if (sectionsRecycler == null) {
            return false;
        }
        RecyclerView.Adapter<?> sectionsAdapter = sectionsRecycler.getAdapter();
        if (sectionsAdapter == null) {
            return false;
        }

        if (sectionsRecycler.isComputingLayout()) {
            return true;
        }

        // The row's index comes from the outer list's child position of the row's root view.
        int currentSection = sectionsRecycler.getChildAdapterPosition(sectionRootView);
        if (currentSection == RecyclerView.NO_POSITION) {
            return false;
        }

        int targetSection = currentSection + direction;
        // Going up from the first row moves focus to the hero watch button, if that button exists
        // and is focusable.
        if (targetSection < 0) {
            View rootView = itemView.getRootView();
            if (rootView != null) {
                View heroWatch = rootView.findViewById(R.id.btnZalriRixHeroWatch);
                if (heroWatch != null && heroWatch.isFocusable()) {
                    heroWatch.requestFocus();
                }
            }
            return true;
        }
        // Going down from the last row consumes the key and does nothing else.
        if (targetSection >= sectionsAdapter.getItemCount()) {
            return true;
        }

        // Stops any scroll in progress, so the new scroll target is not fought by an older one.
        sectionsRecycler.stopScroll();
        RecyclerView.LayoutManager sectionsLm = sectionsRecycler.getLayoutManager();
        if (sectionsLm instanceof TopSnappingLinearLayoutManager) {
            TopSnappingLinearLayoutManager topSnap = (TopSnappingLinearLayoutManager) sectionsLm;
            LinearSmoothScroller scroller = new SnapSmoothScroller(topSnap, sectionsRecycler.getContext(), 0);
            scroller.setTargetPosition(targetSection);
            topSnap.startSmoothScroll(scroller);
            sectionsRecycler.post(new SnapScrollTask(topSnap, sectionsRecycler, targetSection, 0, 1));
        } else {
            sectionsRecycler.smoothScrollToPosition(targetSection);
        }

        final int[] retries = {0};
        // The retry task receives the target row and a shared retry counter, which it uses to
        // place focus once the row is laid out.
        sectionsRecycler.post(new FocusRetryTask2(sectionsRecycler, targetSection, retries, 1));

        RecyclerView.LayoutManager sectionLmAfter = sectionsRecycler.getLayoutManager();
        // A second task is posted with the row's current position and this card list; its effect
        // lies in SectionScrollRunnable.
        if (sectionLmAfter instanceof LinearLayoutManager) {
            int currentPos = sectionsRecycler.getChildAdapterPosition(sectionRootView);
            if (currentPos != RecyclerView.NO_POSITION) {
                final LinearLayoutManager outerLm = (LinearLayoutManager) sectionLmAfter;
                final int[] innerRetries = {0};
                sectionsRecycler.post(new SectionScrollRunnable(this, sectionsRecycler, innerRetries, outerLm, currentPos, cardsRecycler));
            }
        }
        return true;
    }

}
