/*
 * Shows a list of favorite channels in a RecyclerView: an optional "clear all" header, then one
 * row per channel with its logo, current program title, time window and a live progress bar.
 * Callers pass a flat list to submitFavorites, which puts the header in front and lets ListAdapter
 * diff the result through DIFF_CALLBACK. When only the progress of the same program on the same
 * channel changes, the callback returns a progress-only payload, and the payload-aware bind then
 * refreshes just the bar. Clicks go to OnFavoriteInteractionListener, and D-pad up/down presses go
 * to FilmsActivity.handleGridNavigation. Positions count the header, so a favorite's index is its
 * adapter position minus one.
 */
package com.albevo.wave_iptv;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.albevo.wave_iptv.utils.ProgramDisplayState;
import com.albevo.wave_iptv.utils.ProgramTimeResolver;
import com.albevo.wave_iptv.utils.TimeFormatHelper;

import text.GroupKeyBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

/**
 * The holder type is the generic RecyclerView.ViewHolder because the list mixes two row kinds;
 * each bind method checks both the holder class and the item class before casting.
 */
public class FavoritesAdapter extends ListAdapter<FavoriteListItem, RecyclerView.ViewHolder> {

    private static final String TAG = "FavoritesAdapter";

    /**
     * The same listener instance is handed to every holder on each bind and captured by the click
     * listeners those binds create.
     */
    private final OnFavoriteInteractionListener listener;
    private final Context context;
    /**
     * Holds the RecyclerView only between onAttachedToRecyclerView and onDetachedFromRecyclerView.
     */
    private RecyclerView recyclerViewRef;

    // Types de vue
    public static final int VIEW_TYPE_CLEAR_ALL = 0;
    /**
     * onCreateViewHolder compares view types only against VIEW_TYPE_CLEAR_ALL, so any other value
     * returned by getItemType inflates a favorite row.
     */
    public static final int VIEW_TYPE_FAVORITE_ITEM = 1;

    // Payload pour la mise à jour de la progression
    public static final String PAYLOAD_PROGRESS_UPDATE = "PAYLOAD_PROGRESS_UPDATE";

    // Interface pour les interactions avec les favoris
    public interface OnFavoriteInteractionListener {
        void onFavoriteClicked(ChaineTVEntity channel);
        /**
         * The position passed here has the header already subtracted, so it indexes the flat list
         * given to submitFavorites rather than the adapter.
         */
        void onFavoriteLongClicked(View view, ChaineTVEntity channel, int position);
        void onClearAllFavoritesClicked();
    }

    // Callback DiffUtil
    private static final DiffUtil.ItemCallback<FavoriteListItem> DIFF_CALLBACK =
            new DiffUtil.ItemCallback<FavoriteListItem>() {

                // Decides row identity: the header matches only another header, and a favorite
                // matches only a favorite whose channel has the same id. Either side missing its
                // channel item or channel makes the method return false, so DiffUtil treats the
                // rows as a removal plus an insertion instead of a change.
                @Override
                public boolean areItemsTheSame(@NonNull FavoriteListItem oldItem, @NonNull FavoriteListItem newItem) {
                    if (oldItem == null || newItem == null) {
                        return false;
                    }

                    // Vérifier le type d'abord
                    if (oldItem.getItemType() != newItem.getItemType()) {
                        return false;
                    }

                    if (oldItem instanceof FavoriteListItem.HeaderItem) {
                        return newItem instanceof FavoriteListItem.HeaderItem;
                    }

                    if (oldItem instanceof FavoriteListItem.FavoriteItem &&
                            newItem instanceof FavoriteListItem.FavoriteItem) {
                        FavoriteListItem.FavoriteItem oldFav = (FavoriteListItem.FavoriteItem) oldItem;
                        FavoriteListItem.FavoriteItem newFav = (FavoriteListItem.FavoriteItem) newItem;

                        FavoriteChannelItem oldChannel = oldFav.getFavoriteChannelItem();
                        FavoriteChannelItem newChannel = newFav.getFavoriteChannelItem();

                        if (oldChannel != null && newChannel != null &&
                                oldChannel.getChannel() != null && newChannel.getChannel() != null) {
                            return oldChannel.getChannel().getId() == newChannel.getChannel().getId();
                        }
                    }

                    // Reached when the item types match but neither instanceof branch applies, or
                    // when a favorite lacks channel data.
                    return false;
                }

                // Only called for pairs that areItemsTheSame accepted. Headers have no content to
                // compare, so two headers are always equal, and favorites defer to
                // FavoriteChannelItem.equals.
                @Override
                public boolean areContentsTheSame(@NonNull FavoriteListItem oldItem, @NonNull FavoriteListItem newItem) {
                    if (oldItem == null || newItem == null) {
                        return false;
                    }

                    if (oldItem instanceof FavoriteListItem.HeaderItem) {
                        return newItem instanceof FavoriteListItem.HeaderItem;
                    }

                    if (oldItem instanceof FavoriteListItem.FavoriteItem &&
                            newItem instanceof FavoriteListItem.FavoriteItem) {
                        FavoriteListItem.FavoriteItem oldFav = (FavoriteListItem.FavoriteItem) oldItem;
                        FavoriteListItem.FavoriteItem newFav = (FavoriteListItem.FavoriteItem) newItem;

                        FavoriteChannelItem oldChannel = oldFav.getFavoriteChannelItem();
                        FavoriteChannelItem newChannel = newFav.getFavoriteChannelItem();

                        if (oldChannel == null || newChannel == null) {
                            return false;
                        }

                        // A false result here makes DiffUtil call getChangePayload to decide
                        // between a partial and a full rebind.
                        return oldChannel.equals(newChannel);
                    }

                    return false;
                }

                /**
                 * Vérifie tous les champs (titre, temps) avant de
                 * décider de mettre à jour la barre de progression seule.
                 */
                @Nullable
                @Override
                public Object getChangePayload(@NonNull FavoriteListItem oldItem, @NonNull FavoriteListItem newItem) {
                    // Ne gérer que les changements entre deux FavoriteItem
                    if (oldItem == null || newItem == null ||
                            !(oldItem instanceof FavoriteListItem.FavoriteItem) ||
                            !(newItem instanceof FavoriteListItem.FavoriteItem)) {
                        // A null result means no payload, so the row is rebound in full through
                        // onBindViewHolder with an empty payload list.
                        return null;
                    }

                    FavoriteListItem.FavoriteItem oldFav = (FavoriteListItem.FavoriteItem) oldItem;
                    FavoriteListItem.FavoriteItem newFav = (FavoriteListItem.FavoriteItem) newItem;

                    FavoriteChannelItem oldChannelItem = oldFav.getFavoriteChannelItem();
                    FavoriteChannelItem newChannelItem = newFav.getFavoriteChannelItem();

                    // S'assurer que les données sont valides
                    if (oldChannelItem == null || newChannelItem == null) {
                        return null;
                    }

                    // 1. Vérifier si c'est la même chaîne
                    boolean sameChannel = oldChannelItem.getChannel().getId() == newChannelItem.getChannel().getId();

                    // The same-id check repeats the one in areItemsTheSame. It also dereferences
                    // getChannel() without a null check, so this path relies on areItemsTheSame
                    // having already rejected items without a channel.
                    if (!sameChannel) {
                        return null; // Pas le même ID, rafraîchissement complet nécessaire.
                    }

                    // 2. C'est la même chaîne. Vérifier si les données du programme ont changé.
                    boolean sameProgramData = Objects.equals(oldChannelItem.getProgramTitle(), newChannelItem.getProgramTitle()) &&
                            oldChannelItem.getProgramStartTime() == newChannelItem.getProgramStartTime() &&
                            oldChannelItem.getProgramEndTime() == newChannelItem.getProgramEndTime();

                    // 3. Maintenant, vérifier le changement de progression
                    boolean progressChanged = oldChannelItem.getProgress() != newChannelItem.getProgress();

                    // 4. Ne faire une mise à jour partielle que si les données du programme
                    //    sont IDENTIQUES ET que seule la progression a changé.
                    if (sameProgramData && progressChanged) {
                        // Example: old and new share the title and the start and end times, and
                        // progress goes from 40 to 45, so only the bar is redrawn. If the title
                        // had also changed, sameProgramData would be false and the row would be
                        // fully rebound.
                        return PAYLOAD_PROGRESS_UPDATE; // OK pour une mise à jour partielle
                    }

                    // Dans tous les autres cas, ne pas utiliser le payload.
                    // Laisser onBindViewHolder faire le bindage complet.
                    return null;
                }
            };

    /**
     * The stored context is later passed to Glide and to ProgramDisplayState in every
     * FavoriteViewHolder.bind.
     */
    public FavoritesAdapter(Context context, OnFavoriteInteractionListener listener) {
        super(DIFF_CALLBACK);
        this.context = context;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header layout is used only for VIEW_TYPE_CLEAR_ALL; every other view type, including
        // the fallback from getItemViewType, gets a favorite row.
        if (viewType == VIEW_TYPE_CLEAR_ALL) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.clear_all_favorites_item, parent, false);
            return new ClearAllViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.favorite_item, parent, false);
            return new FavoriteViewHolder(view);
        }
    }

    /**
     * Full bind with no payload handling. Each step bails out quietly on an out-of-range position,
     * a null item or missing channel data, leaving the holder's previous content on screen.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Vérification de sécurité
        if (position < 0 || position >= getCurrentList().size()) {
            return;
        }

        FavoriteListItem item = getItem(position);
        if (item == null) {
            return;
        }

        // If the holder kind and the item kind disagree, for example a recycled header holder
        // meeting a favorite item, neither branch runs and nothing is bound.
        if (holder instanceof ClearAllViewHolder && item instanceof FavoriteListItem.HeaderItem) {
            ((ClearAllViewHolder) holder).bind(listener);
        } else if (holder instanceof FavoriteViewHolder && item instanceof FavoriteListItem.FavoriteItem) {
            FavoriteChannelItem favoriteChannelItem = ((FavoriteListItem.FavoriteItem) item).getFavoriteChannelItem();
            if (favoriteChannelItem != null) {
                ((FavoriteViewHolder) holder).bind(favoriteChannelItem, listener, context);
            }
        }
    }

    /**
     * Payload-aware bind. Like the full bind, it returns without touching the holder when the
     * position is stale or the favorite has no channel item.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Vérification de sécurité
        if (position < 0 || position >= getCurrentList().size()) {
            return;
        }

        FavoriteListItem item = getItem(position);
        if (item == null) {
            return;
        }

        if (holder instanceof FavoriteViewHolder && item instanceof FavoriteListItem.FavoriteItem) {
            FavoriteChannelItem favoriteChannelItem = ((FavoriteListItem.FavoriteItem) item).getFavoriteChannelItem();
            if (favoriteChannelItem == null) {
                return;
            }

            FavoriteViewHolder favViewHolder = (FavoriteViewHolder) holder;

            // An empty payload list means a normal rebind, or a change that getChangePayload left
            // without a payload, so every field is refreshed.
            if (payloads.isEmpty()) {
                // Payload vide -> Mise à jour complète
                favViewHolder.bind(favoriteChannelItem, listener, context);
            } else {
                // RecyclerView may merge several payloads for one row. If any of them is the
                // progress marker, only the bar is updated; otherwise the row falls back to a full
                // bind.
                for (Object payload : payloads) {
                    if (PAYLOAD_PROGRESS_UPDATE.equals(payload)) {
                        // Mise à jour partielle (seulement la barre de progression)
                        favViewHolder.updateProgressBarOnly(favoriteChannelItem);
                        return; // On a géré le payload, on arrête ici.
                    }
                }
                // Si un autre payload est reçu (non géré), faire une mise à jour complète
                favViewHolder.bind(favoriteChannelItem, listener, context);
            }
        } else if (holder instanceof ClearAllViewHolder && item instanceof FavoriteListItem.HeaderItem) {
            ((ClearAllViewHolder) holder).bind(listener);
        }
    }

    /**
     * Notifie un changement avec payload (utilisé pour la progression)
     */
    public void notifyItemChangedWithPayload(int position, Object payload) {
        // Positions outside the current item count are ignored instead of being passed to
        // notifyItemChanged.
        if (position >= 0 && position < getItemCount()) {
            notifyItemChanged(position, payload);
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Keeps a reference to the RecyclerView this adapter is attached to.
        this.recyclerViewRef = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Clears the reference so the adapter stops referring to the RecyclerView once detached.
        this.recyclerViewRef = null;
    }

    /**
     * Holder for the "clear all" header row. It only wires listeners, since the row shows no
     * per-item data.
     */
    public static class ClearAllViewHolder extends RecyclerView.ViewHolder {

        public ClearAllViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Listeners are reassigned on every bind, replacing any set by an earlier bind of this
         * recycled view.
         */
        public void bind(OnFavoriteInteractionListener listener) {
            itemView.setOnClickListener(new ClearAllClickListener(listener, 1));
            itemView.setOnFocusChangeListener(new ClearAllFocusListener(1));
            itemView.setOnKeyListener(new ClearAllKeyListener());
        }
        private static class ClearAllClickListener implements View.OnClickListener {
            private final OnFavoriteInteractionListener listener;

            ClearAllClickListener(OnFavoriteInteractionListener listener, int factoryId) {
                this.listener = listener;
            }

            @Override
            public void onClick(View v) {
                ClearAllViewHolder.onClearClicked(listener, v);
            }
        }
        public static void onClearClicked(OnFavoriteInteractionListener listener, View v) {
            ClearAllViewHolder.dispatchClearAll(listener, v);
        }

        private static class ClearAllFocusListener implements View.OnFocusChangeListener {
            ClearAllFocusListener(int factoryId) {
            }

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                ClearAllViewHolder.onFocusChange(v, hasFocus);
            }
        }
        public static void onFocusChange(View v, boolean hasFocus) {
            ClearAllViewHolder.applyFocusScale(v, hasFocus);
        }

        /**
         * The header click is forwarded with no confirmation step here; handling it is left to the
         * listener.
         */
        private static void dispatchClearAll(OnFavoriteInteractionListener listener, View v) {
            listener.onClearAllFavoritesClicked();
        }

        /**
         * Scales the row up to 1.1 over 150 ms on focus and back to 1.0 when focus leaves,
         * matching the favorite rows' focus effect.
         */
        private static void applyFocusScale(View v, boolean hasFocus) {
            if (hasFocus) {
                v.animate().scaleX(1.1f).scaleY(1.1f).setDuration(150).start();
            } else {
                v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150).start();
            }
        }

        private static class ClearAllKeyListener implements View.OnKeyListener {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return ClearAllViewHolder.onKeyPressed(v, keyCode, event);
            }
        }
        public static boolean onKeyPressed(View v, int keyCode, KeyEvent event) {
            return ClearAllViewHolder.handleKeyPress(v, keyCode, event);
        }

        private static boolean handleKeyPress(View v, int keyCode, KeyEvent event) {
            // Only key-down events are considered, so the matching key-up is never consumed here.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                RecyclerView recyclerView = (v.getParent() instanceof RecyclerView) ?
                        (RecyclerView) v.getParent() : null;
                FilmsActivity activity = (v.getContext() instanceof FilmsActivity) ?
                        (FilmsActivity) v.getContext() : null;

                if (recyclerView == null || activity == null) {
                    // Returning false lets the framework's default focus search handle the key
                    // when the row isn't directly inside a RecyclerView or the context isn't
                    // FilmsActivity.
                    return false;
                }

                if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    // Only D-pad up/down are routed to the activity's grid navigation; left/right
                    // and other keys fall through and return false.
                    return activity.handleGridNavigation(recyclerView, keyCode);
                }
            }
            return false;
        }
    }

    /**
     * Holder for one favorite channel row. Focus and key listeners are set once in the
     * constructor, while click listeners are replaced on every bind because they capture the bound
     * channel.
     */
    public static class FavoriteViewHolder extends RecyclerView.ViewHolder {

        TextView channelName;
        TextView programTitle;
        TextView programTime;
        ImageView channelLogo;
        ProgressBar programProgress;
        /**
         * Created once per holder using the pattern from TimeFormatHelper for this view's context;
         * bind resets its time zone each time.
         */
        private SimpleDateFormat timeFormat;
        /**
         * Reused across binds to build the "start - end" label, and cleared with setLength(0)
         * before each use.
         */
        private final StringBuilder timeBuilder = new StringBuilder(16);

        public FavoriteViewHolder(View itemView) {
            super(itemView);
            channelLogo = itemView.findViewById(R.id.favoriteChannelLogo);
            channelName = itemView.findViewById(R.id.favoriteChannelName);
            programTitle = itemView.findViewById(R.id.favoriteProgramTitle);
            programTime = itemView.findViewById(R.id.favoriteProgramTime);
            programProgress = itemView.findViewById(R.id.favoriteProgramProgress);
            this.timeFormat = new SimpleDateFormat(
                    TimeFormatHelper.getTimeFormat(itemView.getContext()),
                    Locale.getDefault());

            // The focus listener keeps a reference to this holder, so focus changes can update its
            // name and title views.
            itemView.setOnFocusChangeListener(new ItemFocusListener(this, 3));

            itemView.setOnKeyListener(new ItemKeyListener(itemView, 1));
        }

        private static class ItemFocusListener implements View.OnFocusChangeListener {
            private final FavoriteViewHolder holder;

            ItemFocusListener(FavoriteViewHolder holder, int factoryId) {
                this.holder = holder;
            }

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                FavoriteViewHolder.onFocusChange(holder, v, hasFocus);
            }
        }
        public static void onFocusChange(FavoriteViewHolder holder, View v, boolean hasFocus) {
            holder.applyFocusState(v, hasFocus);
        }

        private static class ItemKeyListener implements View.OnKeyListener {
            private final View itemView;

            ItemKeyListener(View itemView, int factoryId) {
                this.itemView = itemView;
            }

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return FavoriteViewHolder.onKeyEvent(v, itemView, keyCode, event);
            }
        }
        public static boolean onKeyEvent(View v, View itemView, int keyCode, KeyEvent event) {
            return FavoriteViewHolder.handleRecyclerKey(v, itemView, keyCode, event);
        }

        /**
         * Same routing rule as the header's handler: key-down only, and only D-pad up/down while
         * the row is inside a RecyclerView hosted by FilmsActivity. Any other case returns false
         * and is left to default handling.
         */
        private static boolean handleRecyclerKey(View v, View itemView, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                RecyclerView recyclerView = (itemView.getParent() instanceof RecyclerView) ?
                        (RecyclerView) itemView.getParent() : null;
                FilmsActivity activity = (v.getContext() instanceof FilmsActivity) ?
                        (FilmsActivity) v.getContext() : null;

                if (recyclerView != null && activity != null) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        return activity.handleGridNavigation(recyclerView, keyCode);
                    }
                }
            }
            return false;
        }

        /**
         * Besides scaling the row, mirrors focus onto the selected state of the channel name and
         * program title, so their selected-state appearance follows D-pad focus.
         */
        private void applyFocusState(View v, boolean hasFocus) {
            if (hasFocus) {
                v.animate().scaleX(1.1f).scaleY(1.1f).setDuration(150).start();
            } else {
                v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150).start();
            }
            channelName.setSelected(hasFocus);
            programTitle.setSelected(hasFocus);
        }

        /**
         * Refreshes every field of the row from the item. Its order matters because one
         * ProgramDisplayState computed in step 2 drives the title's live selection, the time label
         * and the progress bar. It also writes the computed progress back into the item and
         * replaces the click listeners with ones bound to this channel.
         */
        public void bind(FavoriteChannelItem item, OnFavoriteInteractionListener listener, Context context) {
            ChaineTVEntity channel = item.getChannel();
            // Reapplied on every bind so the time labels follow the current default time zone,
            // even if it changed after this holder was created.
            this.timeFormat.setTimeZone(TimeZone.getDefault());
            // 1. Logo et Nom de la chaîne
            channelName.setText(channel.getDisplayName());
            // Shows the channel logo, using the placeholder both while it loads and if loading
            // fails.
            if (channel.getLogoUrl() != null && !channel.getLogoUrl().isEmpty()) {
                Glide.with(context)
                        .load(channel.getLogoUrl())
                        .placeholder(R.drawable.programguide_icon_placeholder)
                        .error(R.drawable.programguide_icon_placeholder)
                        .into(channelLogo);
            } else {
                // Clearing the Glide target first stops a load still pending from an earlier bind
                // of this recycled view from replacing the placeholder.
                Glide.with(context).clear(channelLogo);
                channelLogo.setImageResource(R.drawable.programguide_icon_placeholder);
            }

            // 2. Calculer l'état du programme
            // Ceci sera utilisé pour l'heure, le titre ET la progression
            long startTime = item.getProgramStartTime();
            long endTime = item.getProgramEndTime();
            // Built from the stored UTC start and end times. It may be null, and every later use
            // checks for that.
            ProgramDisplayState displayState =
                    ProgramDisplayState.fromUtc(context, startTime, endTime);

            // A row counts as playable only when a state exists and reports live; this value later
            // sets the row's selected background.
            boolean isPlayableNow = displayState != null && displayState.isLive();

            // 3. Titre du programme
            String title = item.getProgramTitle(itemView.getContext().getString(R.string.text_information_non_disponible));
            // getProgramTitle returns the "not available" string as its default, so an equal
            // result is taken as no program data and shown with the unavailable label instead.
            if (title.equals(itemView.getContext().getString(R.string.text_information_non_disponible))) {
                programTitle.setText(itemView.getContext().getString(R.string.btn_programme_indisponible));
                programTitle.setVisibility(View.VISIBLE);
            } else {
                programTitle.setText(title);
                programTitle.setVisibility(View.VISIBLE);
            }

            // 4. Heure du programme
            if (displayState != null && displayState.hasValidWindow()) {
                // Example: with an HH:mm pattern and a program running from 20:00 to 21:30, the
                // builder produces "20:00 - 21:30".
                timeBuilder.setLength(0);
                final String startLabel = ProgramTimeResolver.formatDisplayTime(context, startTime, timeFormat);
                final String endLabel = ProgramTimeResolver.formatDisplayTime(context, endTime, timeFormat);
                GroupKeyBuilder.appendAll(timeBuilder, startLabel, " - ", endLabel);

                programTime.setText(timeBuilder.toString());
                programTime.setVisibility(View.VISIBLE);
            } else {
                // Without a valid window the time line stays visible but shows a fixed resource
                // string instead of times.
                programTime.setText(itemView.getContext().getString(R.string.text__1));
                programTime.setVisibility(View.VISIBLE);
            }

            // 5. Barre de progression
            if (displayState != null && displayState.hasValidWindow()) {
                // The bar is visible only for a live program with a valid window; for past or
                // future programs, or without a state, it is reset to 0 and hidden.
                if (displayState.isLive()) {
                    // The percentage is stored back on the item, so the next diff compares its
                    // progress against this displayed value.
                    item.setProgress(displayState.getProgressPercent());
                    programProgress.setVisibility(View.VISIBLE);
                    programProgress.setProgress(displayState.getProgressPercent());
                } else {
                    programProgress.setProgress(0);
                    programProgress.setVisibility(View.GONE);
                }
            } else {
                programProgress.setProgress(0);
                programProgress.setVisibility(View.GONE);
            }

            // 6. État de sélection de l'ItemView (pour le fond "selected")
            itemView.setSelected(isPlayableNow);

            // 7. Listeners
            itemView.setOnClickListener(new ItemClickListener(listener, channel, 5));
            // The click and long-click listeners capture the channel bound now; a later bind
            // replaces them, so a recycled row never reports its previous channel.
            itemView.setOnLongClickListener(new ItemLongClickListener(this, listener, channel, 0));
        }
        private static class ItemClickListener implements View.OnClickListener {
            private final OnFavoriteInteractionListener listener;
            private final ChaineTVEntity channel;

            ItemClickListener(OnFavoriteInteractionListener listener, ChaineTVEntity channel, int factoryId) {
                this.listener = listener;
                this.channel = channel;
            }

            @Override
            public void onClick(View v) {
                FavoriteViewHolder.onItemClick(listener, channel, v);
            }
        }
        public static void onItemClick(OnFavoriteInteractionListener listener, ChaineTVEntity channel, View v) {
            FavoriteViewHolder.notifyItemClicked(listener, channel, v);
        }

        private static class ItemLongClickListener implements View.OnLongClickListener {
            private final FavoriteViewHolder holder;
            private final OnFavoriteInteractionListener listener;
            private final ChaineTVEntity channel;

            ItemLongClickListener(FavoriteViewHolder holder, OnFavoriteInteractionListener listener, ChaineTVEntity channel, int factoryId) {
                this.holder = holder;
                this.listener = listener;
                this.channel = channel;
            }

            @Override
            public boolean onLongClick(View v) {
                return FavoriteViewHolder.onItemLongClick(holder, listener, channel, v);
            }
        }
        public static boolean onItemLongClick(FavoriteViewHolder holder, OnFavoriteInteractionListener listener, ChaineTVEntity channel, View v) {
            return holder.handleItemLongClick(listener, channel, v);
        }

        private static void notifyItemClicked(OnFavoriteInteractionListener listener, ChaineTVEntity channel, View v) {
            listener.onFavoriteClicked(channel);
        }

        /**
         * Long clicks are always consumed (true), even when no callback is made, so a normal click
         * does not also fire.
         */
        private boolean handleItemLongClick(OnFavoriteInteractionListener listener, ChaineTVEntity channel, View v) {
            int position = getBindingAdapterPosition();
            // NO_POSITION occurs while the row is being removed or the adapter is updating. The
            // event is swallowed rather than reported with a bad index.
            if (position == RecyclerView.NO_POSITION) {
                return true;
            }
            // Position décalée de 1 à cause du header
            listener.onFavoriteLongClicked(v, channel, position - 1);
            return true;
        }

        /**
         * Ne met à jour que la barre de progression pour les items live.
         */
        public void updateProgressBarOnly(FavoriteChannelItem item) {
            // Recomputes the live state from the item's stored start and end times instead of
            // trusting its progress field. It then updates the bar, the stored progress and the
            // row's selected state without touching the logo, texts or listeners.
            Context context = itemView.getContext();
            if (context == null) {
                programProgress.setVisibility(View.GONE);
                return;
            }

            ProgramDisplayState state = ProgramDisplayState.fromUtc(
                    context,
                    item.getProgramStartTime(),
                    item.getProgramEndTime()
            );

            if (state != null && state.isLive() && state.hasValidWindow()) {
                item.setProgress(state.getProgressPercent());
                programProgress.setProgress(state.getProgressPercent());
                programProgress.setVisibility(View.VISIBLE);
                programTitle.setVisibility(View.VISIBLE);
                programTime.setVisibility(View.VISIBLE);
                // This mirrors the live case in bind, where isPlayableNow marks a live row as
                // selected.
                itemView.setSelected(true);
            } else {
                programProgress.setVisibility(View.GONE);
                // When the program is no longer live, only the bar is hidden and the selection
                // cleared. The title and time text stay as the last full bind left them until the
                // row is rebound.
                itemView.setSelected(false);
            }
        }
    }


    /**
     * Obtient un élément de favori à une position donnée
     */
    public FavoriteChannelItem getFavoriteItem(int position) {
        // Takes an adapter position, header included. It returns null for the header row, an
        // out-of-range position, or a favorite without a channel item.
        if (position >= 0 && position < getCurrentList().size()) {
            FavoriteListItem item = getCurrentList().get(position);
            if (item instanceof FavoriteListItem.FavoriteItem) {
                return ((FavoriteListItem.FavoriteItem) item).getFavoriteChannelItem();
            }
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // Out-of-range positions and null entries fall back to the favorite row type, so
        // onCreateViewHolder always has a layout to inflate.
        if (position >= 0 && position < getCurrentList().size()) {
            FavoriteListItem item = getCurrentList().get(position);
            return item != null ? item.getItemType() : VIEW_TYPE_FAVORITE_ITEM;
        }
        return VIEW_TYPE_FAVORITE_ITEM;
    }

    @Override
    public long getItemId(int position) {
        // The header gets a fixed id of -1 and each favorite gets its channel id. Anything else,
        // including an out-of-range position, gets RecyclerView.NO_ID.
        if (position >= 0 && position < getCurrentList().size()) {
            FavoriteListItem item = getCurrentList().get(position);
            if (item instanceof FavoriteListItem.HeaderItem) {
                return -1; // ID fixe pour le header
            }
            if (item instanceof FavoriteListItem.FavoriteItem) {
                FavoriteChannelItem favItem = ((FavoriteListItem.FavoriteItem) item).getFavoriteChannelItem();
                if (favItem != null && favItem.getChannel() != null) {
                    return favItem.getChannel().getId();
                }
            }
        }
        return RecyclerView.NO_ID;
    }

    /**
     * Soumet la nouvelle liste de favoris (plate) à l'adaptateur.
     * @param newFavoritesFlat La liste plate de FavoriteChannelItem.
     */
    public void submitFavorites(List<FavoriteChannelItem> newFavoritesFlat) {
        // Wraps the flat favorites in adapter items, with the header first. Example: [A, null, B]
        // becomes [Header, A, B], so A is at adapter position 1 and is reported to the long-click
        // listener as index 0.
        List<FavoriteListItem> newList = new ArrayList<>();

        // A null or empty input produces an empty list with no header, so the "clear all" row only
        // appears when there is at least one favorite.
        if (newFavoritesFlat != null && !newFavoritesFlat.isEmpty()) {
            // Ajouter le header "Tout Effacer"
            newList.add(new FavoriteListItem.HeaderItem());

            // Ajouter tous les items favoris
            for (FavoriteChannelItem item : newFavoritesFlat) {
                // Null entries are skipped. The header is still added if every entry is null,
                // which leaves a list holding only the header.
                if (item != null) { // Sécurité
                    newList.add(new FavoriteListItem.FavoriteItem(item));
                }
            }
        }

        // Soumettre la liste (DiffUtil s'en chargera)
        submitList(newList);
    }
}
