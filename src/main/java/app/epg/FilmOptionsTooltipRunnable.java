/*
 * Builds and shows the options popup for a film item once all pending status lookups for it have
 * finished. Several instances share a one-element counter and one-element favorite and watched
 * arrays. Each run decrements the counter, and only the run that brings it to zero builds
 * anything, and only when its request id still equals fragment.statusText and both the fragment
 * and the anchor are attached. That run creates one action row per option, keys each row's long id
 * in a map to the Runnable that performs it, sizes the list, stores a new PopupWindow in
 * fragment.popupWindow and places it next to the anchor.
 */
package app.epg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import app.util.AppUtils;
import com.albevo.wave_iptv.ZalriRixFragment;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;
import obrafen.ui.ObraFenActionItem;

import java.util.ArrayList;
import java.util.HashMap;

public final class FilmOptionsTooltipRunnable implements Runnable {
    public final ZalriRixFragment fragment;
    /**
     * One-element array, so every runnable of the same request decrements a single shared count.
     */
    public final int[] pendingCounter;
    public final long requestId;
    public final View anchor;
    public final Object item;
    public final String title;
    /**
     * One-element arrays whose first slot is read only by the run that brings the counter to zero.
     */
    public final boolean[] favorites;
    public final boolean[] watched;
    public final boolean isWatched;
    public final boolean allowGroups;
    public final boolean allowWatchToggle;

    public FilmOptionsTooltipRunnable(ZalriRixFragment fragment, int[] pendingCounter, long requestId, View anchor, Object item, String title, boolean[] 
            favorites, boolean[] watched, boolean isWatched, boolean allowGroups, boolean allowWatchToggle) {
        this.fragment = fragment;
        this.pendingCounter = pendingCounter;
        this.requestId = requestId;
        this.anchor = anchor;
        this.item = item;
        this.title = title;
        this.favorites = favorites;
        this.watched = watched;
        this.isWatched = isWatched;
        this.allowGroups = allowGroups;
        this.allowWatchToggle = allowWatchToggle;
    }

    @Override
    public void run() {
        ZalriRixFragment fragment = this.fragment;
        int[] counter = this.pendingCounter;
        int i = counter[0] - 1;
        counter[0] = i;
        // Only the last pending lookup shows the popup, and only if the request is still current.
        if (i == 0) {
            long requestId = this.requestId;
            // A newer request changes the id held in fragment.statusText, so a stale run shows
            // nothing even when its count reaches zero.
            long currentRequestId = fragment.statusText;
            if (requestId == currentRequestId && fragment.isAdded()) {
                View anchor = this.anchor;
                // A detached anchor has no screen position to place the popup against.
                if (anchor.isAttachedToWindow()) {
                    boolean isFavorite = this.favorites[0];
                    boolean isWatched = this.watched[0];
                    if (fragment.isAdded()) {
                        // Any earlier popup is dismissed first, before fragment.popupWindow is
                        // replaced below.
                        fragment.dismissOptionsPopup();
                        Context context = fragment.requireContext();
                        // Inflated without a parent because the PopupWindow becomes its host.
                        View tooltipView = LayoutInflater.from(context).inflate(R.layout.film_options_tooltip, null);
                        AppUtils.applyTextScaling(tooltipView, AppUtils.getUiTextSize(context));
                        TextView titleView = tooltipView.findViewById(R.id.tvTooltipTitle);
                        TextView contentTitleView = tooltipView.findViewById(R.id.tvContentTitle);
                        RecyclerView optionsList = tooltipView.findViewById(R.id.rvFilmOptions);

                        titleView.setText(context.getString(R.string.ui_options));
                        contentTitleView.setText(this.title);
                        contentTitleView.setSelected(true);

                        contentTitleView.post(new ViewActionRunnable2(contentTitleView, 3));

                        ArrayList<ObraFenActionItem> items = new ArrayList<>();
                        // Each row's id is its key in this map. Ids 1 to 6 are fixed per action,
                        // so omitted rows leave gaps but never collide.
                        HashMap actions = new HashMap<>();

                        long actionFavorite = 1L;
                        int iconFav = isFavorite ? R.drawable.ic_star_filled : R.drawable.ic_star_empty;
                        int colorFav = isFavorite ? R.color.premium_gold : R.color.colorAccent;
                        int labelFav = isFavorite ? R.string.tooltip_remove_favorite : R.string.tooltip_add_favorite;
                        items.add(new ObraFenActionItem(actionFavorite, iconFav, colorFav, context.getString(labelFav)));
                        // The favorite row is always present, and its action receives the current
                        // favorite state.
                        actions.put(actionFavorite, new FilmToggleRunnable(fragment, this.item, isFavorite, 0));

                        if (this.allowGroups) {
                            long actionAddToGroup = 2L;
                            items.add(new ObraFenActionItem(actionAddToGroup, R.drawable.ic_add, R.color.custom_group_success_green, context.getString(R.string.custom_groups_add_to_group)));
                            actions.put(actionAddToGroup, new DispatchTask(fragment, this.item, anchor, 16));
                        }

                        // The history-removal row appears only for an item already marked watched.
                        if (isWatched) {
                            long actionRemoveWatched = 3L;
                            items.add(new ObraFenActionItem(actionRemoveWatched, R.drawable.ic_history, R.color.warning_color, context.getString(R.string.ui_supprimer_de_lhistorique)));
                            actions.put(actionRemoveWatched, new ZalriRixRefreshTask(fragment, this.item, 0));
                        }

                        // The play and details rows are always added, so the list holds between
                        // three and six rows.
                        long actionPlay = 4L;
                        items.add(new ObraFenActionItem(actionPlay, R.drawable.ic_play, R.color.colorAccent, context.getString(R.string.btn_lire)));
                        actions.put(actionPlay, new ZalriRixRefreshTask(fragment, this.item, 1));

                        if (this.allowWatchToggle) {
                            long actionToggleWatched = 5L;
                            // Uses the watched array's value, as the history row does, so
                            // this toggle and the history row agree.
                            int idxWatched = isWatched ? R.drawable.ic_check_circle_outline : R.drawable.ic_check_circle;
                            int clrWatched = isWatched ? R.color.colorError : R.color.custom_group_success_green;
                            int lblWatched = isWatched ? R.string.tooltip_unmark_as_watched : R.string.tooltip_mark_as_watched;
                            items.add(new ObraFenActionItem(actionToggleWatched, idxWatched, clrWatched, context.getString(lblWatched)));
                            actions.put(actionToggleWatched, new FilmToggleRunnable(fragment, this.item, isWatched, 1));
                        }

                        long actionInfo = 6L;
                        items.add(new ObraFenActionItem(actionInfo, R.drawable.ic_info_outline, R.color.colorAccent, context.getString(R.string.ui_voir_les_details)));
                        actions.put(actionInfo, new ZalriRixRefreshTask(fragment, this.item, 2));

                        optionsList.setLayoutManager(new StickyFocusLinearLayoutManager());
                        optionsList.setItemAnimator(null);

                        // Show at most five rows before the list scrolls.
                        int itemCount = items.size();
                        int itemHeight = fragment.requireContext().getResources().getDimensionPixelSize(R.dimen.epg_options_action_item_height);
                        ViewGroup.LayoutParams layoutParams = optionsList.getLayoutParams();
                        if (layoutParams == null) {
                            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        }
                        // Example: six rows give min(6, 5) = 5 row heights, so the sixth is
                        // reached by scrolling. Three rows give exactly three heights.
                        layoutParams.height = itemCount <= 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : Math.min(itemCount, 5) * itemHeight;
                        optionsList.setLayoutParams(layoutParams);

                        optionsList.setAdapter(new ContentAdapter((ArrayList<Object>) (ArrayList) items, new CallbackDispatcher2(actions, 1)));

                        int popupWidth = context.getResources().getDimensionPixelSize(R.dimen.epg_options_popup_width);
                        // A focusable popup receives key events, so focus can move among its rows.
                        fragment.popupWindow = new PopupWindow(tooltipView, popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                        fragment.popupWindow.setFocusable(true);
                        fragment.popupWindow.setOutsideTouchable(true);
                        fragment.popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
                        tooltipView.setElevation(24f);

                        fragment.popupWindow.setOnDismissListener(new DismissListener2(fragment, 2));

                        // Measuring at the exact popup width with unbounded height gives the real
                        // height before the popup is shown, which the placement above the anchor
                        // needs.
                        tooltipView.measure(View.MeasureSpec.makeMeasureSpec(popupWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                        int tooltipHeight = tooltipView.getMeasuredHeight();

                        int[] anchorPos = new int[2];
                        anchor.getLocationOnScreen(anchorPos);
                        int xPos = anchorPos[0];
                        int yPos = anchorPos[1];
                        int anchorWidth = anchor.getWidth();
                        int anchorHeight = anchor.getHeight();
                        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
                        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;

                        // Center above the anchor, flip below it if there is no room, then clamp to the screen.
                        int posX = xPos + (anchorWidth / 2) - (popupWidth / 2);
                        int posY = yPos - tooltipHeight;

                        if (posX < 0) posX = 0;
                        if (posX + popupWidth > screenWidth) posX = screenWidth - popupWidth;
                        // Example: an anchor top at 50 with a 300-high tooltip gives -250, so the
                        // popup moves to just below the anchor.
                        if (posY < 0) posY = yPos + anchorHeight;
                        // If the flipped position still runs off the bottom, the popup is pinned
                        // to the bottom edge, but never above y 0.
                        if (posY + tooltipHeight > screenHeight) posY = Math.max(0, screenHeight - tooltipHeight);

                        // With NO_GRAVITY, posX and posY are absolute offsets from the top-left,
                        // matching the screen coordinates computed above.
                        fragment.popupWindow.showAtLocation(anchor, android.view.Gravity.NO_GRAVITY, posX, posY);

                        // Posted so it runs after showAtLocation has returned and the popup's
                        // views are attached.
                        optionsList.post(new RecyclerPostRunnable(optionsList, 9));
                    }
                }
            }
        }
    }
}
