/*
 * Shows a list of programme-guide entries in a RecyclerView, one row per entry with its time
 * range, title, selection state and a progress bar for the programme airing now. Each entry's
 * start and stop strings are parsed as UTC instants; binding turns them into display text,
 * progress and catch-up timeshift metadata kept on the holder. Clicks and focus changes move a
 * single selectedPosition and report to the listener, and notifications are posted to the main
 * looper. While the adapter is attached, a main-thread task re-binds only the progress of the live
 * row every 30 seconds, using a payload instead of a full rebind.
 */
package com.albevo.wave_iptv;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;
import com.albevo.wave_iptv.utils.ProgramDisplayState;
import com.albevo.wave_iptv.utils.ProgramTimeResolver;
import com.albevo.wave_iptv.utils.TimeFormatHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class MiniEpgAdapter extends ListAdapter<EPGEntity, MiniEpgAdapter.ViewHolder> {
    /**
     * Payload tokens passed to notifyItemChanged and matched with equals in the payload bind, so
     * that a selection or progress change refreshes only that part of a row.
     */
    private static final String PAYLOAD_SELECTION_CHANGED = "SELECTION_CHANGED";
    private static final String PAYLOAD_PROGRESS_CHANGED = "PROGRESS_CHANGED";

    private final Context context;
    private final OnEpgInteractionListener listener;
    /**
     * Used to parse the stored start and stop strings; displayTimeFormat formats the shown times
     * in the device zone and is replaced when the user's time format changes.
     */
    private final SimpleDateFormat dbTimeFormat;
    private SimpleDateFormat displayTimeFormat;
    /**
     * Index of the single selected row, or NO_POSITION (-1) when none; rows compare their bound
     * position against it to set their selected state.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;
    private int currentProgramPosition = RecyclerView.NO_POSITION;
    /**
     * Tied to the main looper, so the progress task and the notifications it raises run on the UI
     * thread.
     */
    private Handler progressHandler = new Handler(Looper.getMainLooper());
    private Runnable progressRunnable;
    /**
     * Stops a second startProgressUpdater call from posting a second, parallel 30-second loop.
     */
    private boolean isUpdaterRunning = false;

    /**
     * onEpgSelected fires on a click and onEpgFocused on focus gain; both come after
     * selectedPosition has been updated to the same position.
     */
    public interface OnEpgInteractionListener {
        void onEpgSelected(EPGEntity epg, int position);
        void onEpgFocused(EPGEntity epg, int position);
    }

    /**
     * Represents the timeshift metadata required to fetch a catch-up stream for a programme.
     */
    public static final class TimeshiftMetadata {
        /**
         * startParameter and durationMinutes describe the shifted request window, while
         * startUtcMillis and endUtcMillis keep the unshifted programme bounds; only
         * buildTimeshiftMetadata can create instances, through the private constructor.
         */
        private final String startParameter;
        private final long durationMinutes;
        private final long startUtcMillis;
        private final long endUtcMillis;
        private final ProgramTimeResolver.ProgramTemporalState temporalState;

        private TimeshiftMetadata(@NonNull String startParameter,
                                  long durationMinutes,
                                  long startUtcMillis,
                                  long endUtcMillis,
                                  ProgramTimeResolver.ProgramTemporalState temporalState) {
            this.startParameter = startParameter;
            this.durationMinutes = durationMinutes;
            this.startUtcMillis = startUtcMillis;
            this.endUtcMillis = endUtcMillis;
            this.temporalState = temporalState;
        }

        @NonNull
        public String getStartParameter() {
            return startParameter;
        }

        public long getDurationMinutes() {
            return durationMinutes;
        }

        public long getStartUtcMillis() {
            return startUtcMillis;
        }

        public long getEndUtcMillis() {
            return endUtcMillis;
        }

        public ProgramTimeResolver.ProgramTemporalState getTemporalState() {
            return temporalState;
        }
    }

    /**
     * Caches the row views and the timeshift metadata worked out at the last full bind, so callers
     * holding the holder can read it without parsing again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView epgTime, epgTitle;
        ProgressBar epgProgress;
        @Nullable
        TimeshiftMetadata timeshiftMetadata;

        public ViewHolder(View itemView) {
            super(itemView);
            epgTime = itemView.findViewById(R.id.epg_time);
            epgTitle = itemView.findViewById(R.id.epg_title);
            epgProgress = itemView.findViewById(R.id.epg_progress);
            timeshiftMetadata = null;
        }

        @Nullable
        public TimeshiftMetadata getTimeshiftMetadata() {
            return timeshiftMetadata;
        }

        /**
         * Selecting the title as well as the row lets the title's own selected state follow the
         * row, which the focus listener uses to start title scrolling.
         */
        public void updateSelectionState(boolean isSelected) {
            // Mettre à jour l'état de sélection du viewholder
            itemView.setSelected(isSelected);

            // Ajouter également l'état de sélection au titre pour le défilement
            epgTitle.setSelected(isSelected);

            // Ajouter un log pour débugger
            Log.v("MiniEpgAdapter", "ViewHolder " + getBindingAdapterPosition() + " - updateSelectionState: " + isSelected);
        }

        /**
         * Hides the bar unless the state is live and has a valid window; a null state or a past or
         * future programme leaves no bar visible.
         */
        public void updateProgress(@Nullable ProgramDisplayState state) {
            if (state == null || !state.isLive() || !state.hasValidWindow()) {
                epgProgress.setVisibility(View.GONE);
                return;
            }

            epgProgress.setProgress(state.getProgressPercent());
            epgProgress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both formatters are ready before any bind; the display formatter gets the device zone now,
     * and refreshTimeFormat or refreshTimeZone must be called later for it to follow a setting
     * change.
     */
    public MiniEpgAdapter(Context context, @NonNull DiffUtil.ItemCallback<EPGEntity> diffCallback, OnEpgInteractionListener listener) {
        super(diffCallback);
        this.context = context;
        this.listener = listener;
        this.displayTimeFormat = new SimpleDateFormat(TimeFormatHelper.getTimeFormat(context), Locale.getDefault());
        applyCurrentTimeZone();
        // The trailing Z pattern reads the offset written in the text, and that offset fixes the
        // instant; UTC is only the formatter's fallback zone.
        this.dbTimeFormat = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.getDefault());
        this.dbTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_epg_mini, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Applies each recognised payload in turn; a progress payload re-parses the entry and a parse
     * failure or null date hides the bar rather than failing the bind.
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (!payloads.isEmpty()) {
            boolean selectionHandled = false;
            boolean progressHandled = false;

            for (Object payload : payloads) {
                if (PAYLOAD_SELECTION_CHANGED.equals(payload)) {
                    selectionHandled = true;
                    holder.updateSelectionState(position == selectedPosition);
                }

                if (PAYLOAD_PROGRESS_CHANGED.equals(payload)) {
                    progressHandled = true;
                    EPGEntity epg = getItem(position);
                    try {
                        Date start = dbTimeFormat.parse(epg.getStart());
                        Date end = dbTimeFormat.parse(epg.getStop());

                        if (start != null && end != null) {
                            ProgramDisplayState state = ProgramDisplayState.fromUtc(context,
                                    start.getTime(), end.getTime());
                            holder.updateProgress(state);
                        } else {
                            holder.updateProgress(null);
                        }
                    } catch (Exception e) {
                        holder.updateProgress(null);
                    }
                }
            }

            // Si aucun payload n'a été géré, faire une mise à jour complète
            if (!selectionHandled && !progressHandled) {
                // No payload was recognised, so the base adapter falls through to the two-argument
                // full bind.
                super.onBindViewHolder(holder, position, payloads);
            } else if (!selectionHandled) {
                // Garder l'état de sélection à jour après une mise à jour de progression
                holder.updateSelectionState(position == selectedPosition);
            }
        } else {
            // Si pas de payload, faire une mise à jour complète
            onBindViewHolder(holder, position);
        }
    }

    /**
     * Full bind: sets title, selection, time text and progress, then rebuilds the timeshift
     * metadata and re-attaches the click and focus listeners, which read the holder's current
     * position at event time instead of the bound position.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        EPGEntity epg = getItem(position);
        holder.epgTitle.setText(epg.getTitle());

        // Appliquer l'état de sélection immédiatement
        holder.updateSelectionState(position == selectedPosition);

        // Any parse failure, including the null-date case thrown below, ends in the catch, which
        // shows a fixed placeholder string and hides the progress bar.
        try {
            Date start = dbTimeFormat.parse(epg.getStart());
            Date end = dbTimeFormat.parse(epg.getStop());

            if (start != null && end != null) {
                long startUtcMillis = start.getTime();
                long endUtcMillis = end.getTime();

                String timeDisplay = ProgramTimeResolver.formatDisplayRange(
                        context,
                        startUtcMillis,
                        endUtcMillis,
                        displayTimeFormat
                );

                holder.epgTime.setText(timeDisplay);
                holder.updateProgress(ProgramDisplayState.fromUtc(context, startUtcMillis, endUtcMillis));
            } else {
                throw new IllegalStateException("Parsed dates are null");
            }
        } catch (Exception e) {
            holder.epgTime.setText(context.getString(R.string.text__3));
            holder.epgProgress.setVisibility(View.GONE);
        } finally {
            // Runs on success and failure alike so a recycled holder never keeps the metadata of
            // an earlier entry; on bad dates buildTimeshiftMetadata returns null.
            holder.timeshiftMetadata = buildTimeshiftMetadata(epg);
        }

        // Gestion de la sélection (clic)
        holder.itemView.setOnClickListener(v -> {
            // Clicks do nothing without a listener; a holder being removed reports NO_POSITION and
            // is ignored.
            if (listener != null) {
                int adapterPos = holder.getBindingAdapterPosition();
                if (adapterPos != RecyclerView.NO_POSITION) {
                    setSelectedPosition(adapterPos);

                    // Sauvegarder explicitement le groupe actif
                    try {
                        // Writes the cached group id back unchanged and leaves favourites mode
                        // when it is a positive id; any failure here is swallowed so the selection
                        // callback still fires.
                        Long activeGroupId = ChannelCache.INSTANCE.getLastSelectedGroupId();
                        if (activeGroupId != null) {
                            ChannelCache.INSTANCE.setLastSelectedGroupId(activeGroupId);
                            if (activeGroupId > 0) {
                                ChannelCache.INSTANCE.exitFavoritesMode();
                            }
                        }
                    } catch (Exception e) {
                        // Ignorer silencieusement
                    }

                    listener.onEpgSelected(getItem(adapterPos), adapterPos);
                }
            }
        });

        // Gestion du focus (hover)
        holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
            // Runs on both focus gain and loss so the row's selected look follows
            // selectedPosition; only a gain moves the selection and calls onEpgFocused.
            holder.updateSelectionState(holder.getBindingAdapterPosition() == selectedPosition);
            if (hasFocus && listener != null) {
                int adapterPos = holder.getBindingAdapterPosition();
                if (adapterPos != RecyclerView.NO_POSITION) {
                    setSelectedPosition(adapterPos);
                    listener.onEpgFocused(getItem(adapterPos), adapterPos);
                    // Activer le défilement immédiatement
                    holder.epgTitle.setSelected(true);
                } else {
                    holder.epgTitle.setSelected(false);
                }
            }
        });
    }

    /**
     * Signale à l'adapter que l'horaire doit être rafraîchi (ex: switch 12h/24h).
     */
    public void refreshTimeFormat() {
        // Rebuilds the formatter from the current time-format setting, and notifyDataSetChanged
        // rebinds every row with the new pattern.
        displayTimeFormat = new SimpleDateFormat(TimeFormatHelper.getTimeFormat(context), Locale.getDefault());
        applyCurrentTimeZone();
        notifyDataSetChanged();
    }

    /**
     * Re-reads TimeZone.getDefault at call time, so calling it after the system zone changes moves
     * all displayed times to the new zone.
     */
    public void refreshTimeZone() {
        applyCurrentTimeZone();
        notifyDataSetChanged();
    }

    /**
     * Returns null for a missing entry, missing strings or any parse failure; it builds its own
     * formatters on every call instead of sharing dbTimeFormat.
     */
    @Nullable
    private TimeshiftMetadata buildTimeshiftMetadata(EPGEntity epg) {
        if (epg == null || epg.getStart() == null || epg.getStop() == null) {
            return null;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date startDate = format.parse(epg.getStart());
            Date stopDate = format.parse(epg.getStop());
            if (startDate == null || stopDate == null) {
                return null;
            }

            long startUtc = startDate.getTime();
            long endUtc = stopDate.getTime();
            // A zero or negative length becomes one minute, so for example a stop equal to its
            // start still gives a duration of 1.
            if (endUtc <= startUtc) {
                endUtc = startUtc + 60_000L;
            }

            // The value from AppUtils.resolveSpanCount is used as a minute offset added to both
            // ends of the window.
            int offsetMinutes = AppUtils.resolveSpanCount(context);
            long offsetMillis = offsetMinutes * 60_000L;
            long requestedStartUtc = startUtc + offsetMillis;
            long requestedEndUtc = endUtc + offsetMillis;
            // The same offset is added to both ends, so it cancels out: a 45-minute programme
            // gives 45, and any window under a minute is raised to 1.
            long durationMinutes = Math.max(1L, (requestedEndUtc - requestedStartUtc) / 60_000L);

            // Formats the shifted start in UTC; a start of 12:00 UTC with an offset of 30 gives
            // the date followed by ":12-30".
            SimpleDateFormat startFormat = new SimpleDateFormat("yyyy-MM-dd:HH-mm", Locale.US);
            startFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            String startParameter = startFormat.format(new Date(requestedStartUtc));

            // The temporal state is worked out from the unshifted bounds, not the shifted request
            // window.
            ProgramTimeResolver.ProgramTemporalState temporalState =
                    ProgramTimeResolver.resolveTemporalState(startUtc, endUtc);

            // The preview string exists only for the debug log below and is never returned.
            String previewUrl = "timeshift.php?stream=<ID>&start=" + startParameter + "&duration=" + durationMinutes;
            Log.d("MiniEpgAdapter",
                    "buildTimeshiftMetadata: program=\"" + epg.getTitle() + "\" startUtc=" + startUtc
                            + " endUtc=" + endUtc + " durationMinutes=" + durationMinutes
                            + " startParam=" + startParameter + " state=" + temporalState
                            + " offsetMinutes=" + offsetMinutes);
            Log.d("MiniEpgAdapter", "Computed timeshift URL preview: " + previewUrl
                    + " (offsetMinutes=" + offsetMinutes + ")");
            return new TimeshiftMetadata(startParameter, durationMinutes, startUtc, endUtc, temporalState);
        } catch (Exception e) {
            Log.e("MiniEpgAdapter", "buildTimeshiftMetadata: unable to compute UTC window", e);
            return null;
        }
    }

    /**
     * Only the display formatter follows the device zone; parsing stays on the offsets in the
     * data.
     */
    private void applyCurrentTimeZone() {
        displayTimeFormat.setTimeZone(TimeZone.getDefault());
    }

    /**
     * Public entry to the same computation, used when there is no bound holder to read metadata
     * from.
     */
    @Nullable
    public TimeshiftMetadata createUtcTimeshiftMetadata(EPGEntity epg) {
        return buildTimeshiftMetadata(epg);
    }

    /**
     * Retourne la position du programme en cours de diffusion.
     */
    public int getCurrentProgramPosition() {
        // An empty or null list gives NO_POSITION without parsing anything.
        List<EPGEntity> currentList = getCurrentList();
        if (currentList == null || currentList.isEmpty()) {
            return RecyclerView.NO_POSITION;
        }

        // Linear scan returning the first index whose state is live; entries that are null or fail
        // to parse are skipped, so for example a live entry after a broken one is still found.
        for (int i = 0; i < currentList.size(); i++) {
            EPGEntity epg = currentList.get(i);
            if (epg != null) {
                try {
                    Date start = dbTimeFormat.parse(epg.getStart());
                    Date end = dbTimeFormat.parse(epg.getStop());
                    if (start != null && end != null) {
                        ProgramDisplayState state = ProgramDisplayState.fromUtc(context,
                                start.getTime(), end.getTime());
                        if (state != null && state.isLive()) {
                            return i;
                        }
                    }
                } catch (Exception e) {
                    // Ignorer silencieusement et continuer la recherche
                }
            }
        }

        return RecyclerView.NO_POSITION;
    }

    /**
     * Retourne l'état temporel du programme à la position donnée.
     */
    public ProgramTimeResolver.ProgramTemporalState getTemporalStateAt(int position) {
        // Out-of-range positions, unparseable dates and null dates all give UNKNOWN rather than an
        // exception.
        if (position < 0 || position >= getCurrentList().size()) {
            return ProgramTimeResolver.ProgramTemporalState.UNKNOWN;
        }

        EPGEntity epg = getItem(position);
        try {
            Date startDate = dbTimeFormat.parse(epg.getStart());
            Date endDate = dbTimeFormat.parse(epg.getStop());

            if (startDate == null || endDate == null) {
                return ProgramTimeResolver.ProgramTemporalState.UNKNOWN;
            }

            return ProgramTimeResolver.resolveTemporalState(startDate.getTime(), endDate.getTime());
        } catch (Exception e) {
            return ProgramTimeResolver.ProgramTemporalState.UNKNOWN;
        }
    }

    /**
     * Retourne le programme à la position donnée.
     */
    @Nullable
    public EPGEntity getProgramAt(int position) {
        if (position < 0 || position >= getCurrentList().size()) {
            return null;
        }
        return getItem(position);
    }

    /**
     * Vérifie si le programme à la position donnée est passé.
     */
    public boolean isProgramPastAt(int position) {
        // UNKNOWN counts as not past, so an entry with bad dates is never treated as past.
        return getTemporalStateAt(position) == ProgramTimeResolver.ProgramTemporalState.PAST;
    }

    /**
     * Computes fresh metadata from the list item, so it works for rows that are not bound on
     * screen; it is null out of range.
     */
    @Nullable
    public TimeshiftMetadata getTimeshiftMetadataAt(int position) {
        if (position < 0 || position >= getCurrentList().size()) {
            return null;
        }

        EPGEntity epg = getItem(position);
        return createUtcTimeshiftMetadata(epg);
    }

    public void setOptimizedMode(boolean enabled) {
        if (enabled) {
            Log.d("MiniEpgAdapter", "Mode optimisé activé - réduction des mises à jour");
        }
    }

    /**
     * Posts the task at once and then every 30 seconds on the main looper until
     * stopProgressUpdater removes it; onAttachedToRecyclerView calls this.
     */
    public void startProgressUpdater() {
        if (!isUpdaterRunning) {
            // Each run searches for the live row again, so when the live programme ends the next
            // run moves progress updates to the following entry.
            progressRunnable = new Runnable() {
                @Override
                public void run() {
                    // Mettre à jour la progression pour l'élément en cours
                    int currentProgramPos = getCurrentProgramPosition();
                    if (currentProgramPos != RecyclerView.NO_POSITION) {
                        notifyItemChanged(currentProgramPos, PAYLOAD_PROGRESS_CHANGED);
                    }

                    // Continuer à exécuter la tâche toutes les 30 secondes
                    progressHandler.postDelayed(this, 30000);
                }
            };

            // Sets isUpdaterRunning only after posting, so a call made while the loop is already
            // running changes nothing.
            progressHandler.post(progressRunnable);
            isUpdaterRunning = true;
            Log.d("MiniEpgAdapter", "Progress updater démarré");
        }
    }

    /**
     * removeCallbacks clears the pending 30-second repeat, which ends the loop because each run
     * only re-posts itself.
     */
    public void stopProgressUpdater() {
        if (isUpdaterRunning) {
            progressHandler.removeCallbacks(progressRunnable);
            isUpdaterRunning = false;
            Log.d("MiniEpgAdapter", "Progress updater arrêté");
        }
    }

    /**
     * Empties the list but leaves the progress loop running; its runs then find NO_POSITION and
     * notify nothing.
     */
    public void pauseUpdates() {
        Log.d("MiniEpgAdapter", "Suspension temporaire des mises à jour de progression");
        // Vider la liste de programmes
        submitList(new ArrayList<>());
    }

    // Completely stops all updates for emergency memory cleanup
    public void stopAllUpdates() {
        // Passing null to submitList empties the list; the selection is cleared as well so no row
        // index from the old list is kept.
        Log.d("MiniEpgAdapter", "URGENCE: Arrêt de toutes les mises à jour pour libérer la mémoire");
        submitList(null);  // Clear all data
        selectedPosition = RecyclerView.NO_POSITION;
        currentProgramPosition = -1;
    }

    // Nettoyage des ressources lors de la détachement de l'adaptateur
    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        // Stops the repeating task when the adapter leaves its RecyclerView so the main-looper
        // handler stops posting row updates for it.
        super.onDetachedFromRecyclerView(recyclerView);
        stopProgressUpdater();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // Pairs with the detach hook: attaching starts the progress loop, guarded against a double
        // start.
        super.onAttachedToRecyclerView(recyclerView);
        startProgressUpdater();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * A change inside the list bounds stores the new index and posts payload notifications for the
     * old and new rows; the notifications run on a later main-loop turn, after the calling click,
     * focus or bind callback returns.
     */
    public void setSelectedPosition(int position) {
        int previous = selectedPosition;
        // Vérifier que la position est différente et dans les limites
        if (position != previous && position >= -1) {
            // A new index at or past the list size is not stored; instead any current selection is
            // cleared and its row refreshed.
            if (position < getCurrentList().size()) {
                selectedPosition = position;

                // Notifier du changement de manière optimisée
                if (previous != RecyclerView.NO_POSITION) {
                    // The old row is refreshed only if one was selected, so going from no
                    // selection to row 2 notifies row 2 alone.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        notifyItemChanged(previous, PAYLOAD_SELECTION_CHANGED);
                    });
                }

                new Handler(Looper.getMainLooper()).post(() -> {
                    notifyItemChanged(position, PAYLOAD_SELECTION_CHANGED);
                });

                Log.d("MiniEpgAdapter", "setSelectedPosition: Nouvelle position = " + position);
            } else {
                // La position est hors limites, réinitialiser
                if (previous != RecyclerView.NO_POSITION) {
                    // Clears the selection before posting so the re-bound old row reads
                    // NO_POSITION and draws as not selected.
                    selectedPosition = RecyclerView.NO_POSITION;
                    new Handler(Looper.getMainLooper()).post(() -> {
                        notifyItemChanged(previous, PAYLOAD_SELECTION_CHANGED);
                    });
                }
            }
        } else if (position < -1 && previous != -1) {
            // Position invalide, mais on a quand même besoin de désélectionner l'élément précédent
            selectedPosition = RecyclerView.NO_POSITION;
            // Any index below -1 clears an existing selection the same way as an index past the
            // end.
            new Handler(Looper.getMainLooper()).post(() -> {
                notifyItemChanged(previous, PAYLOAD_SELECTION_CHANGED);
            });
        }
    }

    /**
     * Rows keep their identity through getId, and a row re-binds only when title, start or stop
     * differ.
     */
    public static class EpgDiffCallback extends DiffUtil.ItemCallback<EPGEntity> {
        @Override
        public boolean areItemsTheSame(@NonNull EPGEntity oldItem, @NonNull EPGEntity newItem) {
            // Two entries with the same id are the same row even if their times or title changed;
            // areContentsTheSame then decides whether it re-binds.
            return oldItem.getId() == newItem.getId();
        }

        @Override
        public boolean areContentsTheSame(@NonNull EPGEntity oldItem, @NonNull EPGEntity newItem) {
            // Each field counts as equal when both are null or both hold equal strings, so a null
            // and an empty title differ.
            boolean sameTitle = oldItem.getTitle() != null
                    ? oldItem.getTitle().equals(newItem.getTitle())
                    : newItem.getTitle() == null;
            boolean sameStart = oldItem.getStart() != null
                    ? oldItem.getStart().equals(newItem.getStart())
                    : newItem.getStart() == null;
            boolean sameStop = oldItem.getStop() != null
                    ? oldItem.getStop().equals(newItem.getStop())
                    : newItem.getStop() == null;
            return sameTitle && sameStart && sameStop;
        }
    }
}
