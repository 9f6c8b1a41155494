/*
 * Builds and shows the options popup for one item, on the films adapter in mode 0 or on the
 * history adapter in any other mode. Several tasks share pendingCounter, and only the call that
 * brings it to zero goes on. It also needs the adapter's generation to still equal expectedId and
 * the anchor to still be attached. It then reads the favorite and watched flags from the shared
 * one-element arrays, adds each action with a long id whose Runnable is stored under the same id
 * in a map given to the list's dispatcher, and sizes the list. Finally it stores a focusable
 * PopupWindow on the adapter and places it above or below the anchor within the screen.
 */
package app.epg;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;

import app.util.AppUtils;
import app.history.FilmsHistoryAdapter;
import app.history.HistoryActionTask;
import app.history.HistoryToggleTask;
import obrafen.ui.ObraFenActionItem;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Runnable affichant le popup d'options d'un élément (films ou historique).
 */
public final class OptionsPopupTask implements Runnable {
    public final int mode;
    public final androidx.recyclerview.widget.RecyclerView.Adapter<?> owner;
    /**
     * One-element array shared with the tasks that gather the flags. Each run decrements it once.
     */
    public final int[] pendingCounter;
    /**
     * Compared with the adapter's generation, or with dismissGeneration for history, so a popup
     * requested before a newer request or dismissal is not shown.
     */
    public final long expectedId;
    public final View anchor;
    public final Object item;
    public final String title;
    /**
     * Like watchedFlags, a one-element array filled by other tasks and read only after the counter
     * reaches zero.
     */
    public final boolean[] favorites;
    public final boolean[] watchedFlags;
    /**
     * Chooses between the mark and unmark labels of the watched toggle. watchedFlags[0] instead
     * decides whether the remove-from-history action appears.
     */
    public final boolean watched;
    public final boolean canAddToGroup;

    public OptionsPopupTask(androidx.recyclerview.widget.RecyclerView.Adapter<?> owner, int[] pendingCounter, long expectedId,
            View anchor, Object item, String title,
            boolean[] favorites, boolean[] watchedFlags, boolean watched, boolean canAddToGroup, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.pendingCounter = pendingCounter;
        this.expectedId = expectedId;
        this.anchor = anchor;
        this.item = item;
        this.title = title;
        this.favorites = favorites;
        this.watchedFlags = watchedFlags;
        this.watched = watched;
        this.canAddToGroup = canAddToGroup;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                FilmsAdapter filmsAdapter = (FilmsAdapter) owner;
                // Pre-decrement: with a counter starting at 2, the first call leaves 1 and
                // returns, and the second reaches 0 and builds the popup.
                if (--pendingCounter[0] != 0) return;
                if (expectedId != filmsAdapter.generation) return;
                // A detached anchor has no screen location to place the popup against, so nothing
                // is shown.
                if (!anchor.isAttachedToWindow()) return;
                boolean isFavorite = favorites[0];
                boolean alreadyWatched = watchedFlags[0];

                // Any open popup is dismissed before the adapter's popup field is replaced, so
                // only one stays on screen.
                filmsAdapter.dismissPopup();

                View content = filmsAdapter.inflater.inflate(R.layout.film_options_tooltip, null);
                Context context = filmsAdapter.context;

                app.util.TextScaleConfig uiSize = AppUtils.getUiTextSize(context);
                // Scaling is applied to the whole inflated tree before any text is set.
                AppUtils.applyTextScaling(content, uiSize);

                TextView tvTitle = content.findViewById(R.id.tvTooltipTitle);
                TextView tvContentTitle = content.findViewById(R.id.tvContentTitle);
                RecyclerView rvOptions = content.findViewById(R.id.rvFilmOptions);

                tvTitle.setText(context.getString(R.string.ui_options));
                tvContentTitle.setText(title);
                // The selected state lets the title TextView run a marquee when it is too long.
                tvContentTitle.setSelected(true);

                tvContentTitle.post(new ViewActionRunnable2(tvContentTitle, 2));

                ArrayList<ObraFenActionItem> actions = new ArrayList<>();
                // Each id given to an ObraFenActionItem is put here as a key, together with the
                // Runnable for that action.
                HashMap actionMap = new HashMap<>();

                // 1. FAVORIS
                actions.add(new ObraFenActionItem(
                    1L,
                    isFavorite ? R.drawable.ic_star_filled : R.drawable.ic_star_empty,
                    isFavorite ? R.color.premium_gold : R.color.colorAccent,
                    context.getString(isFavorite ? R.string.tooltip_remove_favorite : R.string.tooltip_add_favorite)
                ));
                // The current favorite state is passed on so the toggle knows which way to switch.
                actionMap.put(1L, new FilmsToggleTask(filmsAdapter, this.item, isFavorite, 0));

                // 2. AJOUTER AUX GROUPES
                if (canAddToGroup) {
                    actions.add(new ObraFenActionItem(
                        2L,
                        R.drawable.ic_add,
                        R.color.custom_group_success_green,
                        context.getString(R.string.custom_groups_add_to_group)
                    ));
                    actionMap.put(2L, new DispatchTask(filmsAdapter, this.item, anchor, 10));
                }

                // 3. SUPPRIMER DE L'HISTORIQUE
                if (alreadyWatched) {
                    actions.add(new ObraFenActionItem(
                        3L,
                        R.drawable.ic_history,
                        R.color.warning_color,
                        context.getString(R.string.ui_supprimer_de_lhistorique)
                    ));
                    actionMap.put(3L, new ActivityCallbackTask(filmsAdapter, this.item, 0));
                }

                // 4. LIRE L'ÉLÉMENT
                actions.add(new ObraFenActionItem(
                    4L,
                    R.drawable.ic_play,
                    R.color.colorAccent,
                    context.getString(R.string.btn_lire)
                ));
                actionMap.put(4L, new ActivityCallbackTask(filmsAdapter, this.item, 1));

                // 5. MARQUER COMME/NON REGARDÉ
                if (filmsAdapter.showWatched) {
                    actions.add(new ObraFenActionItem(
                        5L,
                        watched ? R.drawable.ic_check_circle_outline : R.drawable.ic_check_circle,
                        watched ? R.color.colorError : R.color.custom_group_success_green,
                        context.getString(watched ? R.string.tooltip_unmark_as_watched : R.string.tooltip_mark_as_watched)
                    ));
                    actionMap.put(5L, new FilmsToggleTask(filmsAdapter, this.item, watched, 1));
                }

                // 6. VOIR LES DÉTAILS
                actions.add(new ObraFenActionItem(
                    6L,
                    R.drawable.ic_info_outline,
                    R.color.colorAccent,
                    context.getString(R.string.ui_voir_les_details)
                ));
                actionMap.put(6L, new ActivityCallbackTask(filmsAdapter, this.item, 2));

                // Configurer la liste
                rvOptions.setLayoutManager(new StickyFocusLinearLayoutManager());
                rvOptions.setItemAnimator(null);
                // The list is capped at five rows. For example, with all six actions the height is
                // 5 × itemHeight and the sixth row is reached by scrolling, while three actions
                // give 3 × itemHeight.
                int maxVisibleItems = 5;
                int itemHeight = context.getResources().getDimensionPixelSize(R.dimen.epg_options_action_item_height);

                ViewGroup.LayoutParams rvParams = rvOptions.getLayoutParams();
                // The view is inflated with no parent and may have no layout params, so defaults
                // are created before the height is set.
                if (rvParams == null) {
                    rvParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                rvParams.height = actions.isEmpty() ? ViewGroup.LayoutParams.WRAP_CONTENT : Math.min(actions.size(), maxVisibleItems) * itemHeight;
                rvOptions.setLayoutParams(rvParams);

                // The action list is cast to the element type ContentAdapter takes. Mode 0 of
                // CallbackDispatcher2 is paired with the films map.
                rvOptions.setAdapter(new ContentAdapter((ArrayList<Object>) (ArrayList) actions, new CallbackDispatcher2(actionMap, 0)));

                // Afficher le popup
                int popupWidth = context.getResources().getDimensionPixelSize(R.dimen.epg_options_popup_width);
                // The focusable flag passed to the PopupWindow constructor gives the popup key
                // focus. With outside touch allowed, a tap outside closes it.
                filmsAdapter.popup = new PopupWindow(content, popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                filmsAdapter.popup.setFocusable(true);
                filmsAdapter.popup.setOutsideTouchable(true);
                filmsAdapter.popup.setAnimationStyle(android.R.style.Animation_Dialog);
                content.setElevation(24f);
                // The dismiss listener is built with the adapter, so the adapter can react when
                // the popup closes.
                filmsAdapter.popup.setOnDismissListener(new DismissListener2(filmsAdapter, 1));

                // Positionner le popup
                content.measure(View.MeasureSpec.makeMeasureSpec(popupWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                int popupHeight = content.getMeasuredHeight();

                int[] anchorLocation = new int[2];
                anchor.getLocationOnScreen(anchorLocation);
                int anchorX = anchorLocation[0];
                int anchorY = anchorLocation[1];
                int anchorWidth = anchor.getWidth();
                int anchorHeight = anchor.getHeight();

                int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
                int screenHeight = context.getResources().getDisplayMetrics().heightPixels;

                // Centered on the anchor and placed just above it. For example, anchor x 100 and
                // width 200 with popup width 400 give x = 100 + 100 − 200 = 0.
                int x = anchorX + (anchorWidth / 2) - (popupWidth / 2);
                int y = anchorY - popupHeight;

                // Clamped to the screen edges. For example, anchorY 50 with popupHeight 300 gives
                // y −250, so the popup moves below the anchor. If it then runs past the bottom, it
                // is pinned to screenHeight − popupHeight, but not above 0.
                if (x < 0) x = 0;
                if (x + popupWidth > screenWidth) x = screenWidth - popupWidth;
                if (y < 0) y = anchorY + anchorHeight;
                if (y + popupHeight > screenHeight) y = Math.max(0, screenHeight - popupHeight);

                // NO_GRAVITY makes x and y offsets from the top-left corner, matching the screen
                // coordinates computed above.
                filmsAdapter.popup.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);

                // Posted, so it runs only after the popup's list has been laid out.
                rvOptions.post(new RecyclerPostRunnable(rvOptions, 8));
                return;
            }
            default: {
                // The history variant checks dismissGeneration, stores the popup in popupWindow
                // and uses the history tasks. It has no play action, so the watched toggle takes
                // id 4 and details take id 5.
                FilmsHistoryAdapter historyAdapter = (FilmsHistoryAdapter) owner;
                if (--pendingCounter[0] != 0) return;
                if (expectedId != historyAdapter.dismissGeneration) return;
                if (!anchor.isAttachedToWindow()) return;
                boolean isFavorite = favorites[0];
                boolean alreadyWatched = watchedFlags[0];

                historyAdapter.dismissPopup();

                View content = historyAdapter.inflater.inflate(R.layout.film_options_tooltip, null);
                Context context = historyAdapter.context;

                app.util.TextScaleConfig uiSize = AppUtils.getUiTextSize(context);
                AppUtils.applyTextScaling(content, uiSize);

                TextView tvTitle = content.findViewById(R.id.tvTooltipTitle);
                TextView tvContentTitle = content.findViewById(R.id.tvContentTitle);
                RecyclerView rvOptions = content.findViewById(R.id.rvFilmOptions);

                tvTitle.setText(context.getString(R.string.ui_options));
                tvContentTitle.setText(title);
                tvContentTitle.setSelected(true);

                tvContentTitle.post(new ViewActionRunnable2(tvContentTitle, 9));

                ArrayList<ObraFenActionItem> actions = new ArrayList<>();
                HashMap actionMap = new HashMap<>();

                // 1. FAVORIS
                actions.add(new ObraFenActionItem(
                    1L,
                    isFavorite ? R.drawable.ic_star_filled : R.drawable.ic_star_empty,
                    isFavorite ? R.color.premium_gold : R.color.colorAccent,
                    context.getString(isFavorite ? R.string.tooltip_remove_favorite : R.string.tooltip_add_favorite)
                ));
                actionMap.put(1L, new HistoryToggleTask(historyAdapter, this.item, isFavorite, 0));

                // 2. AJOUTER AUX GROUPES
                if (canAddToGroup) {
                    actions.add(new ObraFenActionItem(
                        2L,
                        R.drawable.ic_add,
                        R.color.custom_group_success_green,
                        context.getString(R.string.custom_groups_add_to_group)
                    ));
                    // History uses AnchorDispatchTask, not DispatchTask, to add the item to
                    // groups, and also passes it the anchor.
                    actionMap.put(2L, new AnchorDispatchTask(historyAdapter, this.item, anchor, 11));
                }

                // 3. SUPPRIMER DE L'HISTORIQUE
                if (alreadyWatched) {
                    actions.add(new ObraFenActionItem(
                        3L,
                        R.drawable.ic_history,
                        R.color.warning_color,
                        context.getString(R.string.ui_supprimer_de_lhistorique)
                    ));
                    actionMap.put(3L, new HistoryActionTask(historyAdapter, this.item, 0));
                }

                // 4. MARQUER COMME/NON REGARDÉ
                if (historyAdapter.showWatchedBadge) {
                    actions.add(new ObraFenActionItem(
                        4L,
                        watched ? R.drawable.ic_check_circle_outline : R.drawable.ic_check_circle,
                        watched ? R.color.colorError : R.color.custom_group_success_green,
                        context.getString(watched ? R.string.tooltip_unmark_as_watched : R.string.tooltip_mark_as_watched)
                    ));
                    actionMap.put(4L, new HistoryToggleTask(historyAdapter, this.item, watched, 1));
                }

                // 5. VOIR LES DÉTAILS
                actions.add(new ObraFenActionItem(
                    5L,
                    R.drawable.ic_info_outline,
                    R.color.colorAccent,
                    context.getString(R.string.ui_voir_les_details)
                ));
                actionMap.put(5L, new HistoryActionTask(historyAdapter, this.item, 1));

                // Configurer la liste
                rvOptions.setLayoutManager(new StickyFocusLinearLayoutManager());
                rvOptions.setItemAnimator(null);
                int maxVisibleItems = 5;
                int itemHeight = context.getResources().getDimensionPixelSize(R.dimen.epg_options_action_item_height);

                ViewGroup.LayoutParams rvParams = rvOptions.getLayoutParams();
                if (rvParams == null) {
                    rvParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                rvParams.height = actions.isEmpty() ? ViewGroup.LayoutParams.WRAP_CONTENT : Math.min(actions.size(), maxVisibleItems) * itemHeight;
                rvOptions.setLayoutParams(rvParams);

                // Mode 2 of CallbackDispatcher2 is paired with the history map, where mode 0
                // serves the films map.
                rvOptions.setAdapter(new ContentAdapter((ArrayList<Object>) (ArrayList) actions, new CallbackDispatcher2(actionMap, 2)));

                // Afficher le popup
                int popupWidth = context.getResources().getDimensionPixelSize(R.dimen.epg_options_popup_width);
                historyAdapter.popupWindow = new PopupWindow(content, popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                historyAdapter.popupWindow.setFocusable(true);
                historyAdapter.popupWindow.setOutsideTouchable(true);
                historyAdapter.popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
                content.setElevation(24f);
                // A different listener code from the films branch, with the history adapter as
                // owner.
                historyAdapter.popupWindow.setOnDismissListener(new DismissListener2(historyAdapter, 3));

                // Positionner le popup
                content.measure(View.MeasureSpec.makeMeasureSpec(popupWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                int popupHeight = content.getMeasuredHeight();

                int[] anchorLocation = new int[2];
                anchor.getLocationOnScreen(anchorLocation);
                int anchorX = anchorLocation[0];
                int anchorY = anchorLocation[1];
                int anchorWidth = anchor.getWidth();
                int anchorHeight = anchor.getHeight();

                int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
                int screenHeight = context.getResources().getDisplayMetrics().heightPixels;

                int x = anchorX + (anchorWidth / 2) - (popupWidth / 2);
                int y = anchorY - popupHeight;

                if (x < 0) x = 0;
                if (x + popupWidth > screenWidth) x = screenWidth - popupWidth;
                if (y < 0) y = anchorY + anchorHeight;
                if (y + popupHeight > screenHeight) y = Math.max(0, screenHeight - popupHeight);

                historyAdapter.popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);

                rvOptions.post(new RecyclerPostRunnable(rvOptions, 17));
                return;
            }
        }
    }
}
