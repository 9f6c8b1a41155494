/*
 * Backs a RecyclerView in one of two modes, fixed by the constructor used. Mode 0 lists TimeRange
 * tabs whose stable ids come from each range's start. It highlights the selected tab with an
 * indicator and accent color and scrolls to it when setSelectedPosition moves the selection. Mode
 * 1 shows avatar drawable resource ids as circle-cropped Glide images and marks the selected one
 * as activated. Both modes share the recyclerView field, which the adapter fills in different ways
 * and binding later reads back.
 */
package app.epg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.epg.FocusChangeListener;
import app.theme.ThemeColors;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.albevo.wave_iptv.R;

import profile.AvatarCallback;
import profile.AvatarViewHolder;

import java.util.ArrayList;

public final class PlaylistAdapter extends RecyclerView.Adapter {
    /**
     * Holds a RecyclerView in mode 0, set in onAttachedToRecyclerView, and a Context in mode 1,
     * set in onCreateViewHolder. It stays null until one of those runs.
     */
    public Object recyclerView;
    public final int viewType;
    public int selectedPosition;
    public final ArrayList items;
    public final Object listener;

    /**
     * Tab mode starts with the first tab selected. The callback must be a Fragment or the cast
     * throws.
     */
    public PlaylistAdapter(ArrayList items, PositionCallback callback) {
        super();
        this.viewType = 0;
        this.selectedPosition = 0;
        this.items = items;
        this.listener = (Fragment) callback;
        this.setHasStableIds(true);
    }

    /**
     * Avatar mode copies the list, so later edits to the caller's list do not reach the adapter,
     * and it starts with no avatar selected.
     */
    public PlaylistAdapter(ArrayList list, AvatarCallback factory) {
        super();
        this.viewType = 1;
        this.selectedPosition = -1;
        var items = new ArrayList<>(list);
        this.items = items;
        this.listener = factory;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (this.viewType) {
            case 0: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tab_group_management, parent, false);
                TitleViewHolder2 holder = new TitleViewHolder2(view);
                holder.titleView = view.findViewById(R.id.tabTextView);
                return holder;
            }
            default: {
                Context context = parent.getContext();
                this.recyclerView = context;
                var inflater = LayoutInflater.from(context);
                View view = inflater.inflate(R.layout.item_avatar, parent, false);
                AvatarViewHolder holder = new AvatarViewHolder(this, view);
                return holder;
            }
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (this.viewType) {
            case 0: {
                TitleViewHolder2 titleHolder = (TitleViewHolder2) holder;
                TimeRange range = (TimeRange) this.items.get(position);
                titleHolder.titleView.setText(range.label);
                int selectedPos = this.selectedPosition;
                boolean isSelected = (selectedPos == position);
                Context ctx = titleHolder.itemView.getContext();
                TextView titleView = titleHolder.titleView;
                // Both branches set the foreground and the text color, so a recycled holder never
                // keeps the previous row's highlight.
                if (isSelected) {
                    int foregroundRes = R.drawable.selected_indicator;
                    titleView.setForeground(ContextCompat.getDrawable(ctx, foregroundRes));
                    int colorRes = R.color.Settings_accent_color;
                    int textColor = ThemeColors.resolveColor(colorRes, ctx);
                    titleView.setTextColor(textColor);
                } else {
                    titleView.setForeground(null);
                    int secondaryColor = R.color.Settings_text_secondary;
                    int textColor = ThemeColors.resolveColor(secondaryColor, ctx);
                    titleView.setTextColor(textColor);
                }
                // Listeners are set on every bind and replace those left from the row this holder
                // showed before.
                titleHolder.itemView.setOnClickListener(new ClickDispatcher(this, titleHolder, 23));
                titleHolder.itemView.setOnFocusChangeListener(new FocusChangeListener(11));
                break;
            }
            default: {
                AvatarViewHolder avatarHolder = (AvatarViewHolder) holder;
                Integer avatarResId = (Integer) this.items.get(position);
                boolean isSelected = (position == this.selectedPosition);

                // This is the Context stored when the holder was created, because in avatar mode
                // the field holds no RecyclerView.
                Context ctx = (Context) avatarHolder.adapter.recyclerView;

                // Glide setup
                RequestBuilder request = Glide.with(ctx).load(avatarResId);
                // Glide's shared circle-crop options are built once and locked, so later apply
                // calls cannot change them for every user.
                int placeholderRes = R.drawable.ic_profile_placeholder;
                var placeholderRequest = (RequestBuilder) request.apply(RequestOptions.circleCropTransform()).placeholder(placeholderRes);
                placeholderRequest.into(avatarHolder.imageView);

                // Only the row at selectedPosition is activated, so with the initial -1 no avatar
                // is.
                avatarHolder.selectionView.setActivated(isSelected);
                break;
            }
        }
    }

    @Override
    public final int getItemCount() {
        switch (this.viewType) {
            case 0:
                return this.items.size();
            default:
                return this.items.size();
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        switch (this.viewType) {
            case 0:
                super.onAttachedToRecyclerView(recyclerView);
                this.recyclerView = recyclerView;
                break;
            default:
                super.onAttachedToRecyclerView(recyclerView);
                break;
        }
    }

    @Override
    public long getItemId(int position) {
        switch (this.viewType) {
            case 0:
                // Positions outside the list return -1, which is RecyclerView.NO_ID.
                if (position < 0 || position >= this.items.size()) {
                    long INVALID_ID = -1L;
                    return INVALID_ID;
                }
                TimeRange range = (TimeRange) this.items.get(position);
                // The id is the range's start, so two tabs with the same start share an id.
                return range.start;
            default:
                // Avatar mode never enables stable ids, so the base implementation supplies the
                // value.
                long superId = super.getItemId(position);
                return superId;
        }
    }

    /**
     * Out-of-range positions are ignored. Otherwise both the old and the new rows are redrawn:
     * moving from 2 to 5 rebinds row 2 without the indicator and row 5 with it, and choosing the
     * current row rebinds it twice.
     */
    public void setSelectedPosition(int position) {
        if (position < 0 || position >= this.items.size()) return;
        int oldPos = this.selectedPosition;
        this.selectedPosition = position;
        this.notifyItemChanged(oldPos);
        this.notifyItemChanged(this.selectedPosition);
        // In avatar mode this field holds a Context: there is no list to scroll.
        if (!(this.recyclerView instanceof RecyclerView)) return;
        Object recycler = this.recyclerView;
        ((RecyclerView) recycler).smoothScrollToPosition(this.selectedPosition);
    }
}
