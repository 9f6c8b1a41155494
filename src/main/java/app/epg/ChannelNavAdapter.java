/*
 * Feeds channel entities into the player's channel navigator list and tracks one selected row. The
 * selection is held in selectedPosition plus optional group and source filters. Changes are pushed
 * by posting SelectionNotifyTask2 jobs to the main looper, and a partial bind with the
 * "SELECTION_CHANGED" payload only toggles the row's selected state. The highlight shows only
 * while the list itself lacks focus, so setFocusState re-posts the selected row whenever focus
 * flips. Scrolling goes through StickyFocusLinearLayoutManager when the attached RecyclerView uses
 * it.
 */
package app.epg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.analytics.ChannelKeyListener;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;

import java.util.List;

import app.logging.DebugLogger;
import app.util.AppUtils;

public final class ChannelNavAdapter extends androidx.recyclerview.widget.ListAdapter<Object, RecyclerView.ViewHolder> {
    public final Handler handler = new Handler(Looper.getMainLooper());

    public final VideoPlayerActivity_TV context;
    public final VideoPlayerActivity_TV activity;
    public RecyclerView recyclerView;

    /**
     * Kept so onDetachedFromRecyclerView can cancel it on the adapter's own handler.
     */
    public androidx.activity.o_2 pendingRunnable;
    public int selectedPosition = -1;
    public long selectedItemId = -1;
    /**
     * Mirrors whether the RecyclerView holds focus. While it is true, no row reports itself as
     * selected.
     */
    public boolean hasFocus = false;
    public boolean hasSelection = false;
    /**
     * Long.MIN_VALUE means any group, and isItemSelected then skips the group check.
     */
    public long selectedGroupId = Long.MIN_VALUE;
    /**
     * -1 means no source filter. Otherwise it is compared with the entity's channelId when
     * hasSelection is set.
     */
    public int selectedSourceId = -1;

    public ChannelNavAdapter(VideoPlayerActivity_TV context, ItemDiffCallback diffCallback, VideoPlayerActivity_TV activity) {
        super(diffCallback);
        this.context = context;
        this.activity = activity;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.item_channel_tv_navigator, parent, false);
        ChannelViewHolder holder = new ChannelViewHolder(view);
        holder.logoView = (ImageView) view.findViewById(R.id.channel_logo);
        holder.titleView = (TextView) view.findViewById(R.id.channel_name);
        holder.timeshiftIcon = (ImageView) view.findViewById(R.id.timeshift_icon);
        holder.titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        holder.titleView.setHorizontallyScrolling(true);
        holder.titleView.setSingleLine(true);
        return holder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindChannel((ChannelViewHolder) holder, position);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        ChannelViewHolder channelHolder = (ChannelViewHolder) holder;
        // An empty payload list means a full rebind. With "SELECTION_CHANGED" only the selected
        // flag is recomputed, so the logo and text are not reloaded.
        if (payloads.isEmpty()) {
            bindChannel(channelHolder, position);
        } else if (payloads.contains("SELECTION_CHANGED")) {
            boolean selected = isItemSelected(position);
            channelHolder.itemView.setSelected(selected);
        } else {
            super.onBindViewHolder(channelHolder, position, payloads);
        }
    }

    // Ramène la chaîne sélectionnée à l'écran
    @Override
    public final void onCurrentListChanged(List<Object> previousList, List<Object> currentList) {
        int position = this.selectedPosition;
        if (position != -1) {
            scrollToPosition(position);
        }
    }

    public final void scrollHolderIntoView(ChannelViewHolder holder) {
        if (this.recyclerView == null || !(this.recyclerView.getLayoutManager() instanceof StickyFocusLinearLayoutManager)) {
            return;
        }
        int adapterPosition = holder.getBindingAdapterPosition();
        // -1 means the holder is not bound to an adapter position, so there is nothing to scroll
        // to.
        if (adapterPosition == -1) {
            return;
        }
        ((StickyFocusLinearLayoutManager) this.recyclerView.getLayoutManager()).scrollToPositionSticky(this.recyclerView, adapterPosition);
    }

    @Override
    public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        this.hasFocus = recyclerView.hasFocus();
    }

    @Override
    public final void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Clears the reference only if it points at the view being detached.
        if (this.recyclerView == recyclerView) {
            this.recyclerView = null;
        }
        this.hasFocus = false;
        if (this.pendingRunnable != null) {
            this.handler.removeCallbacks(this.pendingRunnable);
            this.pendingRunnable = null;
        }
        // This clears callbacks on this.handler only. SelectionNotifyTask2 jobs posted through new
        // Handler instances elsewhere in this class are not removed here.
        this.handler.removeCallbacksAndMessages(null);
    }

    public final ChaineTVEntity getEntity(int position) {
        // Returns null for an out-of-range position, whereas bindChannel calls getItem directly.
        if (position < 0 || position >= getCurrentList().size()) {
            return null;
        }
        return (ChaineTVEntity) getItem(position);
    }

    public final void bindChannel(ChannelViewHolder holder, int position) {
        ChaineTVEntity channel = (ChaineTVEntity) getItem(position);
        View itemView = holder.itemView;
        itemView.setBackground(AppUtils.buildNavItemDrawable(this.context));
        holder.titleView.setText(channel.getDisplayName());
        TextView textView = holder.titleView;
        // The size is set twice, in this order. It is first scaled from the global UI size, then
        // multiplied by the densityScale of the navigator title level. Swapping the two steps
        // changes the result.
        AppUtils.applyScaledTextSizeFromConfig(textView, AppUtils.getUiTextSize(holder.itemView.getContext()), 3);
        // Nav chaîne : applique navigator_channel_title_size
        int navTitleSize = DebugLogger.parseSizeLevel(holder.itemView.getContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).getString("navigator_channel_title_size", "normal"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() * DebugLogger.densityScale(navTitleSize));
        AppUtils.applyFontFamily(textView);
        // Afficher l'icône timeshift si la chaîne est en catchup
        if (holder.timeshiftIcon != null) {
            // The icon is visible whenever getSortOrder() is above 0. GONE also frees its space in
            // the row.
            holder.timeshiftIcon.setVisibility(channel.getSortOrder() > 0 ? View.VISIBLE : View.GONE);
        }
        boolean isSelected = isItemSelected(position);
        holder.itemView.setSelected(isSelected);
        com.bumptech.glide.Glide.with(this.context).load(channel.logoUrl).placeholder(R.drawable.ic_channels).error(R.drawable.ic_channels).into(holder.logoView);
        // Listeners are reattached on every bind, so each one captures the holder it is now bound
        // to.
        holder.itemView.setOnClickListener(new ClickDispatcher(this, holder, 4));
        holder.itemView.setOnFocusChangeListener(new FocusChangeListener3(this, holder, 0));
        holder.itemView.setOnKeyListener(new ChannelKeyListener(this, holder, 2));
    }

    public final void setSelectedPosition(int position, boolean scrollToPosition) {
        int oldPosition = this.selectedPosition;
        // Worked cases, with a list of 10 and an old selection of 3. Passing 3 does nothing.
        // Passing -2 clears the selection to -1 and posts kind 2 for row 3. Passing 12 clears it
        // and posts kind 3 for row 3. Passing 5 selects row 5, posts kind 4 for row 3 and kind 5
        // for row 5, and then scrolls if asked.
        if (position == oldPosition || position < -1) {
            if (position < -1 && oldPosition != -1) {
                this.selectedPosition = -1;
                new Handler(Looper.getMainLooper()).post(new SelectionNotifyTask2(this, oldPosition, 2));
                return;
            }
            return;
        }
        if (position >= getCurrentList().size()) {
            if (oldPosition != -1) {
                this.selectedPosition = -1;
                new Handler(Looper.getMainLooper()).post(new SelectionNotifyTask2(this, oldPosition, 3));
                return;
            }
            return;
        }
        this.selectedPosition = position;
        if (oldPosition != -1) {
            new Handler(Looper.getMainLooper()).post(new SelectionNotifyTask2(this, oldPosition, 4));
        }
        new Handler(Looper.getMainLooper()).post(new SelectionNotifyTask2(this, this.selectedPosition, 5));
        if (scrollToPosition && this.selectedPosition != -1) {
            scrollToPosition(this.selectedPosition);
        }
    }

    public final void scrollToPosition(int position) {
        RecyclerView.ViewHolder holder;
        if (this.recyclerView != null && position != -1) {
            // A row that is already laid out is scrolled directly. Otherwise the work is deferred
            // through recyclerView.post with kind 0, so it runs later from the view's message
            // queue.
            holder = this.recyclerView.findViewHolderForAdapterPosition(position);
            if (holder instanceof ChannelViewHolder) {
                scrollHolderIntoView((ChannelViewHolder) holder);
            } else {
                this.recyclerView.post(new SelectionNotifyTask2(this, position, 0));
            }
        }
    }

    public final boolean isItemSelected(int position) {
        // A row counts as selected only when its position matches and the list does not hold
        // focus. Without hasSelection that is enough. With it, the entity's channelId must also
        // equal selectedSourceId, and its position must equal selectedGroupId unless that is
        // Long.MIN_VALUE. For example, source 42, group MIN_VALUE and an entity with channelId 42
        // gives true.
        if (position == -1 || position != this.selectedPosition || this.hasFocus) {
            return false;
        }
        if (!this.hasSelection) {
            return true;
        }
        ChaineTVEntity entity = getEntity(position);
        return (entity == null || this.selectedSourceId == -1 || entity.channelId != ((long) this.selectedSourceId)) ? false : this.selectedGroupId == Long.MIN_VALUE || entity.position == this.selectedGroupId;
    }

    public final void refreshSelection() {
        // Skips a stale index left after the list shrank.
        if (this.selectedPosition != -1 && this.selectedPosition < getItemCount()) {
            new Handler(Looper.getMainLooper()).post(new SelectionNotifyTask2(this, this.selectedPosition, 1));
        }
    }

    public final void setFocusState(boolean hasFocus) {
        // Does nothing when focus is unchanged, so repeated focus events post nothing. Otherwise
        // the selected row is re-posted, because isItemSelected depends on hasFocus.
        if (this.hasFocus == hasFocus) {
            return;
        }
        this.hasFocus = hasFocus;
        int position = this.selectedPosition;
        if (position != -1 && position < getItemCount()) {
            new Handler(Looper.getMainLooper()).post(new SelectionNotifyTask2(this, position, 6));
        }
    }
}
