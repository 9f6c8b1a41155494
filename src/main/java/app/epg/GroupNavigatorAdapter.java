/*
 * Adapts the list of channel groups for the TV player's group navigator, tracking one selected
 * position and whether the list itself holds focus. A row is drawn as selected only when it is the
 * selected position and the list is unfocused, so the highlight marks the current group while
 * focus is elsewhere. Selection and focus changes are not applied to views inline. Instead,
 * SelectionNotifyTask items carrying a position and a mode are posted to the main looper, and a
 * bind with the SELECTION_CHANGED payload refreshes only the selected flag. The RecyclerView is
 * captured on attach and released on detach, when queued handler work is also cancelled.
 */
package app.epg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;

import app.util.AppUtils;
import app.analytics.ChannelKeyListener;
import app.logging.DebugLogger;

import java.util.List;

/**
 * Adaptateur pour la liste des groupes du navigateur.
 * Gere la selection dans la liste et le focus.
 */
public final class GroupNavigatorAdapter extends SelectableListAdapter {
    /**
     * Index into the current list, or -1 for none. setSelectedPosition never stores a value at or
     * beyond the list size it sees at call time.
     */
    public int selectedPosition = -1;
    /**
     * True while the RecyclerView holds focus, and no row shows as selected during that time. It
     * is seeded from hasFocus on attach and reset to false on detach.
     */
    public boolean recyclerHasFocus = false;
    public com.google.firebase.firestore.local.t_2 pendingCallback;
    /**
     * Main-looper handler whose queued callbacks and messages are removed on detach.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set on attach and cleared on detach. Every method here that looks up holders or scrolls
     * checks it for null first.
     */
    public androidx.recyclerview.widget.RecyclerView recyclerView;
    /**
     * Used to inflate rows, build item backgrounds and text sizes, and read the IPTVPrefs
     * preferences.
     */
    public final VideoPlayerActivity_TV activity;
    public final VideoPlayerActivity_TV playerActivity;

    public GroupNavigatorAdapter(VideoPlayerActivity_TV activity, androidx.recyclerview.widget.DiffUtil.ItemCallback config, VideoPlayerActivity_TV playerActivity) {
        super(config);
        this.activity = activity;
        this.playerActivity = playerActivity;
    }

    // Ramene l'element selectionne a l'ecran
    @Override
    public final void onCurrentListChanged(List<Object> previousList, List<Object> currentList) {
        // If the selected row's holder already exists, it is scrolled to at once. Otherwise a mode
        // 5 task is posted to the RecyclerView to retry later.
        int position = selectedPosition;
        if (position != -1 && recyclerView != null) {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
            if (holder instanceof TitleViewHolder3) {
                scrollToFocused((TitleViewHolder3) holder);
            } else {
                recyclerView.post(new SelectionNotifyTask(this, position, 5));
            }
        }
    }

    /**
     * Scrolls the holder's row to the sticky focus position. It does nothing unless a list is
     * attached, its layout manager is a StickyFocusLinearLayoutManager, and the holder still has a
     * bound adapter position.
     */
    public final void scrollToFocused(TitleViewHolder3 holder) {
        if (recyclerView == null) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (!(layoutManager instanceof StickyFocusLinearLayoutManager)) {
            return;
        }
        // NO_POSITION means the holder is no longer bound to a row, so there is nothing to scroll
        // to.
        int position = holder.getBindingAdapterPosition();
        if (position == androidx.recyclerview.widget.RecyclerView.NO_POSITION) {
            return;
        }
        ((StickyFocusLinearLayoutManager) layoutManager).scrollToPositionSticky(recyclerView, position);
    }

    /**
     * Linear scan of the current list, returning the first group with a matching id, or null if
     * none matches, so duplicate ids resolve to the earliest entry.
     */
    public final GroupEntity findGroupById(long groupId) {
        GroupEntity group;
        // The double cast reads the untyped current list as groups, so any element that is not a
        // GroupEntity throws ClassCastException during the loop.
        for (GroupEntity g : (List<GroupEntity>) (List) getCurrentList()) {
            if (g.getId() == groupId) {
                group = g;
                return group;
            }
        }
        group = null;
        return group;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // A bind with no payload list always does the full bind.
        bindItem((TitleViewHolder3) viewHolder, position);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position, List payloads) {
        TitleViewHolder3 holder = (TitleViewHolder3) viewHolder;
        // A non-empty payload list is a partial rebind that keeps the text, styling and listeners
        // from the last full bind.
        if (!payloads.isEmpty()) {
            // Mise a jour partielle : seul l'etat de selection change
            if (payloads.contains("SELECTION_CHANGED")) {
                // Same rule as bindItem. For example, with selectedPosition 3 and focus outside
                // the list, only row 3 is marked selected.
                boolean isSelected = position == selectedPosition && !recyclerHasFocus;
                holder.itemView.setSelected(isSelected);
            } else {
                // Payloads other than SELECTION_CHANGED fall through to the superclass handling.
                super.onBindViewHolder(holder, position, payloads);
            }
        } else {
            bindItem(holder, position);
        }
    }

    /**
     * Sets the background, title, text size, font, selected state and three listeners on every
     * call, so a recycled holder carries none of these over from its previous group.
     */
    public final void bindItem(TitleViewHolder3 holder, int position) {
        GroupEntity group = (GroupEntity) getItem(position);

        // Utiliser le nom personnalisé s'il existe, sinon le nom original
        String groupName = group.getCustomName() != null ? group.getCustomName() : group.getOriginalName();

        holder.itemView.setBackground(AppUtils.buildNavItemDrawable(activity));
        TextView bindTitleView = holder.titleView;
        bindTitleView.setText(groupName);
        // Applies the base size from the UI text size setting, which the navigator scale below
        // then multiplies.
        AppUtils.applyScaledTextSizeFromConfig(bindTitleView, AppUtils.getUiTextSize(activity), 3);

        // Navigator preferred size
        float navigatorSizeScale = DebugLogger.densityScale(DebugLogger.parseSizeLevel(
                activity.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).getString("navigator_group_title_size", "normal")));
        // Reads back the pixel size just applied and multiplies it, so this must run after
        // applyScaledTextSizeFromConfig. For example, 30 px with a scale of 1.2 gives 36 px. A
        // missing preference uses the level parsed from "normal".
        bindTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, bindTitleView.getTextSize() * navigatorSizeScale);
        AppUtils.applyFontFamily(bindTitleView);

        boolean isSelected = position == selectedPosition && !recyclerHasFocus;
        holder.itemView.setSelected(isSelected);
        // Each listener gets this adapter, the holder and a mode number that picks its behaviour.
        holder.itemView.setOnClickListener(new ClickDispatcher(this, holder, 24));
        holder.itemView.setOnFocusChangeListener(new FocusChangeListener3(this, holder, 6));
        holder.itemView.setOnKeyListener(new ChannelKeyListener(this, holder, 10));
    }

    /**
     * Selects and scrolls to the first row whose group id matches. If none matches, the selection
     * is left as it was and a warning is logged.
     */
    public final void selectGroupById(long groupId) {
        List<GroupEntity> list = (List<GroupEntity>) (List) getCurrentList();
        for (int i = 0; i < list.size(); i++) {
            GroupEntity group = (GroupEntity) list.get(i);
            if (group.getId() == groupId) {
                setSelectedPosition(i, true);
                return;
            }
        }
        Log.w("GroupNavigatorAdapter", "setSelectedPositionByGroupId: Groupe ID " + groupId + " non trouvé dans la liste");
    }

    /**
     * Positions from -1 to size-1 become the selection. A position at or beyond the list size
     * clears an existing selection, and a value below -1 does the same. Passing the current value
     * does nothing.
     */
    public final void setSelectedPosition(int position, boolean scrollToPosition) {
        if (position != selectedPosition && position >= -1) {
            // For example, with 10 items and row 4 selected, position 12 sets -1 and posts mode 2
            // for row 4. With nothing selected, it does nothing.
            if (position >= getCurrentList().size()) {
                int oldPosition = selectedPosition;
                if (oldPosition != -1) {
                    selectedPosition = -1;
                    new Handler(Looper.getMainLooper()).post(new SelectionNotifyTask(this, oldPosition, 2));
                    return;
                }
                return;
            }
            // The old row is notified with mode 3 and the new row with mode 4, both queued on the
            // main looper rather than run inline.
            int oldPosition = selectedPosition;
            selectedPosition = position;
            if (oldPosition != -1) {
                new Handler(Looper.getMainLooper()).post(new SelectionNotifyTask(this, oldPosition, 3));
            }
            new Handler(Looper.getMainLooper()).post(new SelectionNotifyTask(this, selectedPosition, 4));
            // Mirrors onCurrentListChanged: scroll now if the new row's holder exists, otherwise
            // post a mode 5 retry to the RecyclerView.
            if (scrollToPosition && selectedPosition != -1 && recyclerView != null) {
                RecyclerView.ViewHolder newHolder = recyclerView.findViewHolderForAdapterPosition(selectedPosition);
                if (newHolder instanceof TitleViewHolder3) {
                    scrollToFocused((TitleViewHolder3) newHolder);
                } else {
                    recyclerView.post(new SelectionNotifyTask(this, selectedPosition, 5));
                }
            }
            return;
        }
        // Clears the selection and notifies the old row with mode 0.
        if (position < -1 && selectedPosition != -1) {
            int oldPosition = selectedPosition;
            selectedPosition = -1;
            new Handler(Looper.getMainLooper()).post(new SelectionNotifyTask(this, oldPosition, 0));
        }
    }

    /**
     * Focus on the list decides whether the selected row is highlighted, so only that row is
     * refreshed, with mode 1. This happens only when the flag actually changes and the selection
     * is within the item count.
     */
    public final void setRecyclerHasFocus(boolean hasFocus) {
        if (recyclerHasFocus == hasFocus) {
            return;
        }
        recyclerHasFocus = hasFocus;
        if (selectedPosition != -1 && selectedPosition < getItemCount()) {
            new Handler(Looper.getMainLooper()).post(new SelectionNotifyTask(this, selectedPosition, 1));
        }
    }

    @Override
    public final void onAttachedToRecyclerView(androidx.recyclerview.widget.RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept so that selection changes can find holders and scroll.
        this.recyclerView = recyclerView;
        this.recyclerHasFocus = recyclerView.hasFocus(); // Synchronise l'état initial
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching to the parent, because RecyclerView adds rows itself.
        View itemView = LayoutInflater.from(activity).inflate(R.layout.item_channel_group_navigator, parent, false);
        TitleViewHolder3 holder = new TitleViewHolder3(itemView);
        TextView textView = itemView.findViewById(R.id.group_name);
        holder.titleView = textView;
        // A single line with horizontal scrolling and MARQUEE ellipsize lets a long group name
        // scroll instead of wrapping. The marquee moves while the text view is selected or
        // focused, and the item's selected state reaches it.
        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        textView.setHorizontallyScrolling(true);
        textView.setSingleLine(true);
        return holder;
    }

    @Override
    public final void onDetachedFromRecyclerView(androidx.recyclerview.widget.RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Clears the reference only if it is the same RecyclerView this adapter is leaving.
        if (this.recyclerView == recyclerView) {
            this.recyclerView = null;
        }
        this.recyclerHasFocus = false; // Réinitialise l'état de focus
        // Drops the stored callback, then empties mainHandler so none of its queued work runs
        // after detach.
        if (pendingCallback != null) {
            mainHandler.removeCallbacks(pendingCallback);
            pendingCallback = null;
        }
        mainHandler.removeCallbacksAndMessages(null);
    }
}
