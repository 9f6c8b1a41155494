/*
 * Shows the recently watched channels in a RecyclerView. submitHistory builds a list with one
 * clear-history entry followed by up to ten channel entries, and ListAdapter diffs it against the
 * current list. Each row is inflated by view type and bound either as the clear-history card or as
 * a channel row with logo, programme title, time span and a progress bar from ProgramWindow. A
 * single-thread scheduler runs a VisibleRangeTask every minute; it is started in the constructor,
 * restarted on attach and stopped on detach. Partial binds carrying PAYLOAD_PROGRESS_UPDATE redraw
 * only the progress bar.
 */
package app.epg;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import app.program.ProgramWindow;
import app.util.AppUtils;
import app.util.TextScaleConfig;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ChannelHistoryAdapter extends ListAdapter {

    private static final String TAG = "ChannelHistoryAdapter";
    private static final float CORNER_RADIUS = 8f;

    /**
     * View type values are compared against the value each item reports from size(). Only 0
     * inflates the clear-history layout; anything else gives a channel row.
     */
    private static final int TYPE_CLEAR_HISTORY = 0;
    private static final int TYPE_CHANNEL_ITEM = 1;

    /**
     * Payload token for notify calls that must refresh only the progress bar. The payload bind
     * matches it with equals, so any other payload falls back to a full bind.
     */
    public static final String PAYLOAD_PROGRESS_UPDATE = "PAYLOAD_PROGRESS_UPDATE";
    private static final long UPDATE_INTERVAL_SECONDS = 60;

    public static final ItemDiffCallback DIFF_CALLBACK = new ItemDiffCallback(0);

    public VideoPlayerActivity_TV activity;
    public TvPlayerCallbacks repository;
    public Marker4 clickListener;
    public PopupWindow popup;
    /**
     * Replaced by every startEpgUpdates call and nulled by stopEpgUpdates, so at most one
     * scheduler is held at a time.
     */
    public ScheduledExecutorService updateScheduler;
    /**
     * Held only while attached: it is set in onAttachedToRecyclerView and cleared in
     * onDetachedFromRecyclerView after the scheduler stops.
     */
    public RecyclerView recyclerView;

    public final ExecutorService worker = Executors.newSingleThreadExecutor();
    public final AtomicBoolean busy = new AtomicBoolean(false);
    public final androidx.collection.LruCache rowCache = new androidx.collection.LruCache(20);

    // =================================================================================
    // CONSTRUCTEUR ET CYCLE DE VIE DU RECYCLERVIEW
    // =================================================================================

    public ChannelHistoryAdapter(VideoPlayerActivity_TV activity) {
        super(DIFF_CALLBACK);
        this.activity = activity;
        // Stable ids let RecyclerView keep row identity across submitted lists; getItemId supplies
        // the channel ids.
        setHasStableIds(true);
        // Scheduling starts here even before attachment. onAttachedToRecyclerView restarts it, and
        // startEpgUpdates stops any previous scheduler first, so they do not stack.
        startEpgUpdates();
    }

    // =================================================================================
    // MÉTHODES PUBLIQUES
    // =================================================================================

    public void setOnChannelHistoryItemClickListener(Marker4 listener) {
        this.clickListener = listener;
    }

    // =================================================================================
    // RecyclerView (ViewTypes, ViewHolders, liaison des données)
    // =================================================================================

    @Override
    public int getItemCount() {
        // The clear-history entry is counted too, so an empty history still yields one row.
        return getCurrentList().size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position >= 0 && position < getCurrentList().size()) {
            ValueSource item = (ValueSource) getCurrentList().get(position);
            return item != null ? item.size() : TYPE_CHANNEL_ITEM;
        }
        return TYPE_CHANNEL_ITEM;
    }

    @Override
    public long getItemId(int position) {
        // Returns -1 for out-of-range positions, for the clear-history entry and for channel
        // entries without a channel. Otherwise it returns the channel id, so a channel keeps its
        // id when the history is reordered.
        if (position < 0 || position >= getCurrentList().size()) return -1;
        ValueSource item = (ValueSource) getCurrentList().get(position);
        if (item instanceof DefaultChoice) return -1;
        if (item instanceof ChannelKey) {
            ChannelProgress channelWithProgram = ((ChannelKey) item).channelRef;
            if (channelWithProgram != null && channelWithProgram.channel != null) {
                return channelWithProgram.channel.channelId;
            }
        }
        return -1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is the value from getItemViewType: 0 inflates the clear-history card, and every
        // other value inflates a channel row.
        if (viewType == TYPE_CLEAR_HISTORY) {
            View v = LayoutInflater.from(activity).inflate(R.layout.clear_history_item, parent, false);
            return new ClearHistoryViewHolder(v);
        } else {
            View v = LayoutInflater.from(activity).inflate(R.layout.channel_history_item, parent, false);
            return new ChannelHistoryViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Positions outside the current list and null items are ignored. A holder whose type does
        // not match the item, such as a clear-history holder at a channel position, is left
        // unbound.
        if (position < 0 || position >= getCurrentList().size()) return;
        ValueSource item = (ValueSource) getCurrentList().get(position);
        if (item == null) return;
        if (holder instanceof ClearHistoryViewHolder && item instanceof DefaultChoice) {
            bindClearHistory((ClearHistoryViewHolder) holder);
        } else if (holder instanceof ChannelHistoryViewHolder && item instanceof ChannelKey) {
            ChannelProgress channelWithProgram = ((ChannelKey) item).channelRef;
            if (channelWithProgram != null) bindChannelItem((ChannelHistoryViewHolder) holder, channelWithProgram);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        // An empty payload list means a full rebind. Otherwise the first PAYLOAD_PROGRESS_UPDATE
        // takes the short path and returns; if no payload matches, the row is fully rebound once
        // after the loop.
        if (position < 0 || position >= getCurrentList().size()) return;
        ValueSource item = (ValueSource) getCurrentList().get(position);
        if (item == null) return;
        if (holder instanceof ChannelHistoryViewHolder && item instanceof ChannelKey) {
            ChannelProgress channelWithProgram = ((ChannelKey) item).channelRef;
            if (channelWithProgram == null) return;
            if (payloads.isEmpty()) {
                bindChannelItem((ChannelHistoryViewHolder) holder, channelWithProgram);
            } else {
                for (Object payload : payloads) {
                    if (PAYLOAD_PROGRESS_UPDATE.equals(payload)) {
                        ChannelHistoryViewHolder channelHolder = (ChannelHistoryViewHolder) holder;
                        Context context = channelHolder.itemView.getContext();

                        // Mise à jour partielle : seule la barre de progression est rafraîchie
                        ProgramWindow resultToUse = null;

                        // Only the bar is touched here; the title, times and logo keep what the
                        // last full bind set.
                        ProgressBar progressBar = channelHolder.progressBar;

                        // The window is recomputed from the stored start and end, so the bar
                        // advances with the clock without new EPG data. ch.progress keeps the last
                        // value shown.
                        if (context != null) {
                             ProgramWindow found = ProgramWindow.compute(context, channelWithProgram.startTime, channelWithProgram.endTime);
                             if (found != null && found.current && found.showProgress) resultToUse = found;
                        }

                        if (resultToUse != null && resultToUse.current && resultToUse.showProgress) {
                            int currentProgress = resultToUse.progress;
                            progressBar.setProgress(currentProgress);
                            channelWithProgram.progress = currentProgress;
                            progressBar.setVisibility(View.VISIBLE);
                        } else {
                            progressBar.setVisibility(View.GONE);
                        }
                        holder.itemView.setSelected(false);
                        return;
                    }
                }
                bindChannelItem((ChannelHistoryViewHolder) holder, channelWithProgram);
            }
        } else if (holder instanceof ClearHistoryViewHolder && item instanceof DefaultChoice) {
            bindClearHistory((ClearHistoryViewHolder) holder);
        }
    }

    /**
     * The card is flattened and made transparent, with focus feedback drawn by its foreground and
     * the fill coming from historyContent. mutate() gives each row its own drawable state, so one
     * row's focus does not alter drawables shared by other rows.
     */
    public final void bindClearHistory(ClearHistoryViewHolder holder) {
        if (holder.itemView instanceof CardView) {
            CardView card = (CardView) holder.itemView;
            card.setCardElevation(0f);
            card.setCardBackgroundColor(Color.TRANSPARENT);
            card.setForeground(AppUtils.buildFocusState(
                    holder.itemView.getContext(),
                    CORNER_RADIUS).mutate());
        }
        if (holder.historyContent != null) {
            holder.historyContent.setBackground(AppUtils.buildCardState(
                    CORNER_RADIUS,
                    204,
                    holder.itemView.getContext()).mutate());
        }
        AppUtils.applyTextScaling(holder.itemView, AppUtils.getUiTextSize(holder.itemView.getContext()));
        AppUtils.applyFontFamily(holder.historyText);
        holder.itemView.setOnClickListener(new com.google.android.material.datepicker.l_2(this, 3));
        holder.itemView.setOnFocusChangeListener(new FocusChangeListener(4));
    }

    /**
     * Every visual property is set on each call because holders are recycled across positions.
     * Without this, a row could keep another channel's logo, time text or progress.
     */
    public final void bindChannelItem(ChannelHistoryViewHolder holder, ChannelProgress ch) {
        if (ch == null || ch.channel == null) return;

        holder.itemView.setBackground(AppUtils.buildCardState(
                CORNER_RADIUS,
                204,
                holder.itemView.getContext()).mutate());
        if (holder.itemView instanceof CardView) {
            CardView card = (CardView) holder.itemView;
            card.setCardElevation(0f);
            card.setForeground(null);
        }
        if (holder.contentView != null) {
            holder.contentView.setBackground(null);
        }
        if (holder.progressBar != null) {
            holder.progressBar.setProgressDrawable(AppUtils.buildProgressDrawable(holder.itemView.getContext()).mutate());
        }
        Context context = activity != null ? activity : holder.itemView.getContext();
        TextScaleConfig uiTextSize = AppUtils.getUiTextSize(context);
        AppUtils.applyScaledTextSizeFromConfig(holder.channelNameView, uiTextSize, 2);
        AppUtils.applyScaledTextSizeFromConfig(holder.programTitleView, uiTextSize, 3);
        AppUtils.applyScaledTextSizeFromConfig(holder.programTimeView, uiTextSize, 4);
        AppUtils.applyFontFamily(holder.channelNameView);
        AppUtils.applyFontFamily(holder.programTitleView);
        AppUtils.applyFontFamily(holder.programTimeView);

        holder.channelNameView.setText(ch.channel.getDisplayName());
        if (ch.channel.logoUrl != null && !ch.channel.logoUrl.isEmpty()) {
            Glide.with(context)
                    .load(ch.channel.logoUrl)
                    .placeholder(R.drawable.programguide_icon_placeholder)
                    .error(R.drawable.programguide_icon_placeholder)
                    .into(holder.logoView);
        } else {
            // With no logo URL, clear cancels any Glide load still pending for this recycled
            // ImageView, so that load cannot later replace the placeholder.
            Glide.with(context).clear(holder.logoView);
            holder.logoView.setImageResource(R.drawable.programguide_icon_placeholder);
        }

        holder.programTitleView.setText(ch.programTitle);

        ProgramWindow resultToUse = ProgramWindow.compute(context, ch.startTime, ch.endTime);

        // Gestion programme (affichage horaires)
        if (resultToUse != null && resultToUse.showProgress) {
            // The holder's formatter and builder are reused on each bind. setLength(0) drops the
            // text of the previous bind before the start and end strings are joined with " - ".
            SimpleDateFormat sdf = holder.timeFormat;
            sdf.setTimeZone(TimeZone.getDefault());
            StringBuilder sb = holder.builder;
            sb.setLength(0);
            String formattedStart = AppUtils.formatTime(context, ch.startTime, sdf);
            String formattedEnd = AppUtils.formatTime(context, ch.endTime, sdf);
            holder.programTimeView.setText(sb.append(formattedStart).append(" - ").append(formattedEnd).toString());
            holder.programTimeView.setVisibility(View.VISIBLE);
        } else {
            holder.programTimeView.setVisibility(View.GONE);
        }

        ProgressBar progressBar = holder.progressBar;
        // The bar shows only for a current window with progress. Otherwise it is hidden and reset
        // to 0, so a recycled row shows no stale value.
        if (resultToUse != null && resultToUse.showProgress) {
            if (resultToUse.current) {
                int currentProgress = resultToUse.progress;
                progressBar.setProgress(currentProgress);
                ch.progress = currentProgress;
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setProgress(0);
                progressBar.setVisibility(View.GONE);
            }
        } else {
            progressBar.setProgress(0);
            progressBar.setVisibility(View.GONE);
        }

        holder.itemView.setSelected(false);

        // The listeners capture this ch, so they are rebuilt here to follow the entry that is now
        // bound.
        holder.itemView.setOnClickListener(new ChannelHistoryClickListener(this, ch, 0));
        holder.itemView.setOnLongClickListener(new LongClickHandler(this, ch, 1));
        holder.itemView.setOnFocusChangeListener(new FocusHandler(holder, 2));
    }

    // =================================================================================
    // GESTION DU POPUP "VIDER L'HISTORIQUE"
    // =================================================================================

    public final void dismissPopup() {
        // Only a popup that is showing is dismissed and dropped; a popup that exists but is not
        // showing stays referenced.
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
            popup = null;
        }
    }

    // =================================================================================
    // SOUMISSION DES DONNÉES
    // =================================================================================

    /**
     * Met à jour la liste des items à afficher.
     * @param historiqueData La nouvelle liste complète de l'historique.
     */
    public void submitHistory(ArrayList<ChannelProgress> historiqueData) {
        // 1. Créer une nouvelle liste d'items à afficher.
        //    Tout d'abord, avec l'entrée pour vider l'historique.
        ArrayList<ValueSource> newList = new ArrayList<>();
        // Position 0 therefore always holds the clear-history entry and never a channel, even when
        // the history is empty.
        newList.add(new DefaultChoice());

        // 2. Ensuite, convertir chaque entrée de l'historique en ChannelKey et l'ajouter.
        if (!historiqueData.isEmpty()) {
            // On limite à 10 éléments
            int limit = Math.min(historiqueData.size(), 10);
            // Example: 15 history entries give a list of 11 items, the clear entry plus the first
            // 10. historiqueData must not be null, because isEmpty is called on it.
            for (int i = 0; i < limit; i++) {
                newList.add(new ChannelKey(historiqueData.get(i)));
            }
        }

        // 3. Soumettre la nouvelle liste complète au ListAdapter.
        //    ListAdapter va comparer 'newList' avec sa liste actuelle et n'animer que les changements.
        submitList(newList);
    }

    // =================================================================================
    // GESTION EPG/PROGRESSION (mises à jour périodiques)
    // =================================================================================

    public static void updateProgramme(ChannelProgress ch, EPGEntity epg) {
        String title;
        long start = 0, end = 0;
        try {
            // The pattern is 14 date-time digits, a space and a numeric zone offset. The offset in
            // each string decides the instant; UTC is only the parser's own zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.getDefault());
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date startDate = sdf.parse(epg.startTime);
            Date endDate = sdf.parse(epg.stopTime);

            // The title and both times are written together only when both dates parse. Any
            // exception, including a parse failure, leaves the previous programme in place.
            if (startDate != null && endDate != null) {
                start = startDate.getTime();
                end = endDate.getTime();
                title = epg.title;

                ch.programTitle = title;
                ch.startTime = start;
                ch.endTime = end;

                Log.d(TAG, "Programme mis à jour: " + title + ", Début: " + new Date(start).toString() + ", Fin: " + new Date(end).toString());
            }
        } catch (Exception e) {
            // Erreur de parsing, on ne fait rien
        }
    }

    public final void startEpgUpdates() {
        // Stopping first keeps a single scheduler, even though this method runs from both the
        // constructor and onAttachedToRecyclerView.
        stopEpgUpdates();
        updateScheduler = Executors.newSingleThreadScheduledExecutor();
        // Runs VisibleRangeTask at once and then every UPDATE_INTERVAL_SECONDS. With one thread, a
        // run that overruns delays the next run rather than overlapping it.
        updateScheduler.scheduleAtFixedRate(
                new VisibleRangeTask(this, 0),
                0,
                UPDATE_INTERVAL_SECONDS,
                TimeUnit.SECONDS
        );
        Log.d(TAG, "Executor de mise à jour EPG/Progression démarré.");
    }

    public final void stopEpgUpdates() {
        // shutdownNow interrupts a run in progress. The field is nulled because a shut-down
        // executor accepts no new tasks, so startEpgUpdates must build a fresh one.
        if (updateScheduler != null && !updateScheduler.isShutdown()) {
            updateScheduler.shutdownNow();
            updateScheduler = null;
            Log.d(TAG, "Executor de mise à jour EPG/Progression arrêté.");
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        startEpgUpdates();
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        stopEpgUpdates();
        this.recyclerView = null;
    }
}
