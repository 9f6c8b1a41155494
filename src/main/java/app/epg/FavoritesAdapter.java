/*
 * RecyclerView ListAdapter for the favourites panel. setItems wraps a list of EpgProgressState
 * into rows, a leading clear-all row followed by one ChannelItem per non-null channel, and submits
 * it for diffing with the shared ItemDiffCallback. Each row's getSize() is its view type: type 0
 * inflates the clear-all layout and any other type a favourite card. Every bind reapplies the card
 * styling and passes the FavoritesPanelManager to the holder. A PAYLOAD_PROGRESS_UPDATE payload
 * refreshes only the progress bar from the programme's start and end times instead of rebinding
 * the whole row.
 */
package app.epg;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.cardview.widget.CardView;

import com.albevo.wave_iptv.R;

import java.util.ArrayList;
import java.util.List;

import app.program.ProgramWindow;
import app.helpers.LayoutInflaterHelper;
import app.util.AppUtils;

public final class FavoritesAdapter extends androidx.recyclerview.widget.ListAdapter<Object, androidx.recyclerview.widget.RecyclerView.ViewHolder> {

    /**
     * A single static instance serves every adapter built from this class.
     */
    public static final ItemDiffCallback diffCallback = new ItemDiffCallback(3);

    public final Activity activity;
    public final FavoritesPanelManager itemListener;

    public FavoritesAdapter(Activity activity, FavoritesPanelManager itemListener) {
        super(diffCallback);
        this.activity = activity;
        this.itemListener = itemListener;
    }

    @Override
    public final int getItemViewType(int position) {
        // Out-of-range positions and null rows fall back to type 1, which onCreateViewHolder
        // treats as a favourite card.
        if (position >= 0 && position < getCurrentList().size()) {
            ItemSizer listItem = (ItemSizer) getCurrentList().get(position);
            return listItem != null ? listItem.getSize() : 1;
        }
        return 1;
    }

    @Override
    public final long getItemId(int position) {
        // The clear-all row, null rows and channel rows with no state or channel all return -1.
        // Otherwise the channel id is widened to long, so channelId 42 gives 42L.
        if (position >= 0 && position < getCurrentList().size()) {
            ItemSizer listItem = (ItemSizer) getCurrentList().get(position);
            if (listItem instanceof EmptyItem) {
                return -1L;
            } else if (listItem instanceof ChannelItem) {
                EpgProgressState channel = ((ChannelItem) listItem).holder;
                return channel != null && channel.channel != null ? (long) channel.channel.channelId : -1L;
            }
        }
        return -1L;
    }

    @Override
    public final androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only 0 gets the clear-all layout; every other value becomes a favourite card.
        if (viewType == 0) {
            View view = LayoutInflaterHelper.inflate(parent, R.layout.clear_all_favorites_item, parent, false);
            return new ClearFavoritesViewHolder(view);
        } else {
            View view = LayoutInflaterHelper.inflate(parent, R.layout.favorite_item, parent, false);
            return new FavoriteViewHolder(view);
        }
    }

    @Override
    public final void onBindViewHolder(androidx.recyclerview.widget.RecyclerView.ViewHolder holder, int position) {
        if (position >= 0 && position < getCurrentList().size()) {
            ItemSizer listItem = (ItemSizer) getCurrentList().get(position);
            if (listItem != null) {
                // Both the holder class and the row class must agree; on a mismatch the holder is
                // left unbound rather than throwing.
                if (holder instanceof ClearFavoritesViewHolder && listItem instanceof EmptyItem) {
                    ClearFavoritesViewHolder clearHolder = (ClearFavoritesViewHolder) holder;
                    applyClearStyle(clearHolder);
                    clearHolder.bind(this.itemListener);
                } else if (holder instanceof FavoriteViewHolder && listItem instanceof ChannelItem) {
                    EpgProgressState channel = ((ChannelItem) listItem).holder;
                    FavoriteViewHolder favoriteHolder = (FavoriteViewHolder) holder;
                    applyFavoriteStyle(favoriteHolder);
                    favoriteHolder.bind(channel, this.itemListener, this.activity);
                }
            }
        }
    }

    @Override
    public final void onBindViewHolder(androidx.recyclerview.widget.RecyclerView.ViewHolder holder, int position, List payloads) {
        if (position >= 0 && position < getCurrentList().size()) {
            ItemSizer listItem = (ItemSizer) getCurrentList().get(position);
            if (listItem != null) {
                if (holder instanceof FavoriteViewHolder && listItem instanceof ChannelItem) {
                    EpgProgressState channel = ((ChannelItem) listItem).holder;
                    FavoriteViewHolder favoriteHolder = (FavoriteViewHolder) holder;
                    applyFavoriteStyle(favoriteHolder);
                    Activity activity = this.activity;
                    // An empty payload list means a full change, so the row is rebound completely.
                    if (payloads.isEmpty()) {
                        favoriteHolder.bind(channel, this.itemListener, activity);
                    } else {
                        boolean partialUpdated = false;
                        // Only the first progress payload is acted on. Other payload values are
                        // ignored, and if none is a progress update the row falls back to a full
                        // bind below.
                        for (Object payload : payloads) {
                            if ("PAYLOAD_PROGRESS_UPDATE".equals(payload)) {
                                Context context = favoriteHolder.itemView.getContext();
                                ProgressBar progressBar = favoriteHolder.progress;
                                // Without a context no programme window can be computed, so the
                                // bar is simply hidden.
                                if (context == null) {
                                    progressBar.setVisibility(View.GONE);
                                } else {
                                    ProgramWindow current = ProgramWindow.compute(context, channel.startMillis, channel.endMillis);
                                    if (current != null && current.isOngoing()) {
                                        // The computed progress is written back into the channel
                                        // state as well as shown on the bar.
                                        favoriteHolder.progress.setProgress(channel.progress = current.progress);
                                        favoriteHolder.progress.setVisibility(View.VISIBLE);
                                        favoriteHolder.programTitle.setVisibility(View.VISIBLE);
                                        favoriteHolder.programTime.setVisibility(View.VISIBLE);
                                        favoriteHolder.itemView.setSelected(false);
                                    } else {
                                        // The programme is not on air or its window is unknown:
                                        // only the bar is hidden, while title and time keep their
                                        // current visibility.
                                        progressBar.setVisibility(View.GONE);
                                        favoriteHolder.itemView.setSelected(false);
                                    }
                                }
                                partialUpdated = true;
                                break;
                            }
                        }
                        if (!partialUpdated) {
                            favoriteHolder.bind(channel, this.itemListener, activity);
                        }
                    }
                } else if (holder instanceof ClearFavoritesViewHolder && listItem instanceof EmptyItem) {
                    ClearFavoritesViewHolder clearHolder = (ClearFavoritesViewHolder) holder;
                    applyClearStyle(clearHolder);
                    clearHolder.bind(this.itemListener);
                }
            }
        }
    }

    @Override
    public final int getItemCount() {
        return getCurrentList().size();
    }

    /**
     * Rebuilds the card background on each bind. mutate() gives this row its own drawable state,
     * so changing it does not affect other rows built from the same drawable. Zero elevation and
     * no foreground leave the background as the only visual state.
     */
    public static void applyFavoriteStyle(FavoriteViewHolder holder) {
        holder.itemView.setBackground(AppUtils.buildCardState(8.0f, 204, holder.itemView.getContext()).mutate());
        if (holder.itemView instanceof CardView) {
            CardView itemCard = (CardView) holder.itemView;
            itemCard.setCardElevation(0.0f);
            itemCard.setForeground(null);
        }
        if (holder.itemContent != null) {
            holder.itemContent.setBackground(null);
        }
        if (holder.progress != null) {
            holder.progress.setProgressDrawable(AppUtils.buildProgressDrawable(holder.itemView.getContext()).mutate());
        }
    }

    /**
     * The clear-all card itself is transparent and carries the focus foreground, while its inner
     * content gets the card background.
     */
    public static void applyClearStyle(ClearFavoritesViewHolder holder) {
        if (holder.itemView instanceof CardView) {
            CardView clearCard = (CardView) holder.itemView;
            clearCard.setCardElevation(0.0f);
            clearCard.setCardBackgroundColor(0);
            clearCard.setForeground(AppUtils.buildFocusState(holder.itemView.getContext(), 8.0f).mutate());
        }
        if (holder.clearContent != null) {
            holder.clearContent.setBackground(AppUtils.buildCardState(8.0f, 204, holder.itemView.getContext()).mutate());
        }
    }

    public final void setItems(ArrayList channels) {
        ArrayList<ItemSizer> adapterList = new ArrayList<>();
        // An empty input yields an empty list, with no lone clear-all row. Example: [a, null, b]
        // gives three rows: EmptyItem, ChannelItem(a), ChannelItem(b).
        if (!channels.isEmpty()) {
            adapterList.add(new EmptyItem());
            for (Object obj : channels) {
                EpgProgressState channel = (EpgProgressState) obj;
                if (channel != null) {
                    adapterList.add(new ChannelItem(channel));
                }
            }
        }
        // The cast adapts the ItemSizer list to the adapter's Object element type. submitList
        // diffs against the current list before the rows change.
        this.submitList((List) adapterList);
    }

}
