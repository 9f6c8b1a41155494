/*
 * Mini EPG list adapter that shows EPGEntity programmes as rows with a time range, a title and a
 * progress bar; start and stop strings are parsed with a shared "yyyyMMddHHmmss Z" parser. A row
 * is highlighted only when it is the selectedPosition and the list does not have focus. Selection
 * and focus changes post SelectionRefreshRunnable tasks, and partial rebinds react to
 * SELECTION_CHANGED and PROGRESS_CHANGED payloads. Attaching to a RecyclerView posts a progress
 * task once and detaching stops it. After each list update, onCurrentListChanged scrolls the
 * selected row back into view unless pendingSelect is set.
 */
package app.epg;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;

import app.analytics.ChannelKeyListener;
import app.logging.DebugLogger;
import app.program.ProgramWindow;
import app.util.AppUtils;
import app.util.TextScaleConfig;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Adapter pour afficher les programmes EPG dans l'overlay mini EPG
 */
public final class MiniEpgAdapter extends androidx.recyclerview.widget.ListAdapter<Object, RecyclerView.ViewHolder> {
    /**
     * When the recycled row is focusedView, onViewRecycled cancels pendingFocusTask on mainHandler
     * and clears both focus fields.
     */
    public View focusedView;
    public ViewFocusTask pendingFocusTask;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public boolean focusPending = false;

    // Mise à jour temps réel
    public final Handler progressHandler = new Handler(Looper.getMainLooper());
    /**
     * Removed from progressHandler by stopProgressUpdates; progressRunning stops it from being
     * posted twice.
     */
    public androidx.leanback.app.p_2 progressTask;
    public boolean progressRunning = false;

    public final VideoPlayerActivity_TV playerActivity;
    // Réutilisation des parseurs de dates
    public final java.text.SimpleDateFormat timeFormat;
    /**
     * RecyclerView.NO_POSITION (-1) means no selection.
     */
    public int selectedPosition = -1;
    public boolean hasFocus = false;
    /**
     * Read and reset by every onCurrentListChanged, so it suppresses exactly one scroll back to
     * the selection.
     */
    public boolean pendingSelect = false;
    public final java.text.SimpleDateFormat utcFormat;
    public final VideoPlayerActivity_TV playerHost;
    public RecyclerView recyclerView;

    public MiniEpgAdapter(VideoPlayerActivity_TV context, ItemDiffCallback diffCallback, VideoPlayerActivity_TV currentExecutable) {
        super(diffCallback);
        this.playerActivity = context;
        this.playerHost = currentExecutable;
        String timeFormatPattern = app.util.AppUtils.getTimeFormatPattern(context);
        this.timeFormat = new java.text.SimpleDateFormat(timeFormatPattern, java.util.Locale.getDefault());
        this.timeFormat.setTimeZone(java.util.TimeZone.getDefault());
        // Shared parser for server start and stop strings; the Z field carries each string's own
        // offset.
        this.utcFormat = new java.text.SimpleDateFormat("yyyyMMddHHmmss Z", java.util.Locale.US);
        this.utcFormat.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(playerActivity).inflate(R.layout.item_epg_mini, parent, false);

        ProgressViewHolder holder = new ProgressViewHolder(view);
        // titleView receives the time text and labelView the programme title.
        holder.titleView = view.findViewById(R.id.epg_time);
        holder.labelView = view.findViewById(R.id.epg_title);
        holder.progressBar = view.findViewById(R.id.epg_progress);

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        populateItem((ProgressViewHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position, List payloads) {
        ProgressViewHolder holder = (ProgressViewHolder) viewHolder;
        if (payloads.isEmpty()) {
            populateItem(holder, position);
            return;
        }

        applyItemTheme(holder);

        boolean selectionChanged = false;
        boolean progressChanged = false;
        for (Object payload : payloads) {
            if ("SELECTION_CHANGED".equals(payload)) {
                holder.setHighlighted(position == selectedPosition && !hasFocus);
                selectionChanged = true;
            }
            if ("PROGRESS_CHANGED".equals(payload)) {
                EPGEntity item = (EPGEntity) getItem(position);
                try {
                    Date s = utcFormat.parse(item.startTime);
                    Date e = utcFormat.parse(item.stopTime);
                    if (s != null && e != null) {
                        ProgramWindow w = ProgramWindow.compute(playerActivity, s.getTime(), e.getTime());
                        holder.bindProgress(w);
                    } else {
                        holder.bindProgress(null);
                    }
                } catch (Exception ex) {
                    holder.bindProgress(null);
                }
                progressChanged = true;
            }
        }
        if (!selectionChanged && !progressChanged) {
            // Laisser le fallback gérer des payloads inconnus
            super.onBindViewHolder(holder, position, payloads);
            return;
        }
        // A progress-only refresh still recomputes the highlight, since the theme reapplied above
        // resets the background.
        if (!selectionChanged) {
            holder.setHighlighted(position == selectedPosition && !hasFocus);
        }
    }

    /**
     * Ramène la liste sur l'élément sélectionné, sauf si une sélection est en attente.
     */
    @Override
    public void onCurrentListChanged(List<Object> previousList, List<Object> currentList) {
        int position = selectedPosition;
        // pendingSelect is cleared even when no scroll happens, so it never carries over to a
        // later list update.
        boolean shouldScroll = position != RecyclerView.NO_POSITION && !pendingSelect;
        pendingSelect = false;
        if (shouldScroll) {
            RecyclerView rv = recyclerView;
            if (rv != null && position != RecyclerView.NO_POSITION) {
                // If the selected row is laid out, it is scrolled to now; otherwise a
                // SelectionRefreshRunnable with action 4 is posted for after layout.
                RecyclerView.ViewHolder viewHolder = rv.findViewHolderForAdapterPosition(position);
                if (viewHolder instanceof ProgressViewHolder) {
                    focusItemView((ProgressViewHolder) viewHolder);
                } else {
                    rv.post(new SelectionRefreshRunnable(this, position, 4));
                }
            }
        }
    }

    /**
     * Scrolls only when a RecyclerView is attached, its manager is a
     * StickyFocusLinearLayoutManager, and the holder still has a binding position.
     */
    public void focusItemView(ProgressViewHolder holder) {
        RecyclerView rv = recyclerView;
        if (rv == null) return;

        RecyclerView.LayoutManager lm = rv.getLayoutManager();
        if (!(lm instanceof StickyFocusLinearLayoutManager)) return;

        int adapterPos = holder.getBindingAdapterPosition();
        if (adapterPos == RecyclerView.NO_POSITION) return;
        ((StickyFocusLinearLayoutManager) lm).scrollToPositionSticky(recyclerView, adapterPos);
    }

    /**
     * Binds the mini EPG data for the requested position.
     */
    public void populateItem(ProgressViewHolder holder, int position) {
        // Full bind: theme, title, highlight, time range and progress, then text sizes, fonts and
        // listeners. Null dates or any parse error show the placeholder string and hide the
        // progress bar. buildTimeshiftMetadata runs in the finally block whether parsing worked or
        // not.
        Context context = playerActivity;
        EPGEntity item = (EPGEntity) getItem(position);

        applyItemTheme(holder);

        TextView timeView = holder.titleView;
        holder.labelView.setText(item.title);
        holder.setHighlighted(position == selectedPosition && !hasFocus);

        try {
            // Parse UTC (serveur)
            java.util.Date startDate = utcFormat.parse(item.startTime);
            java.util.Date endDate = utcFormat.parse(item.stopTime);

            if (startDate != null && endDate != null) {
                long startMillis = startDate.getTime();
                long endMillis = endDate.getTime();

                timeView.setText(app.util.AppUtils.formatTimeRange(playerActivity, startMillis, endMillis, timeFormat));
                ProgramWindow w = ProgramWindow.compute(context, startMillis, endMillis);
                holder.bindProgress(w);
            } else {
                throw new IllegalStateException("Parsed dates are null");
            }

        } catch (Exception e) {
            timeView.setText(context.getString(R.string.text__3));
            holder.progressBar.setVisibility(View.GONE);
        } finally {
            buildTimeshiftMetadata(item);
        }

        // The title is sized twice. First the config scale is applied, then the current px size is
        // multiplied by the navigator_program_title_size factor; for example, 30 px with a factor
        // of 1.2 becomes 36 px.
        TextScaleConfig st = app.util.AppUtils.getUiTextSize(context);
        app.util.AppUtils.applyScaledTextSizeFromConfig(holder.labelView, st, 3);
        app.util.AppUtils.applyScaledTextSizeFromConfig(holder.titleView, st, 4);
        // Title size (mini EPG)
        android.content.SharedPreferences tvP = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
        String tvTxtSize = tvP.getString("navigator_program_title_size", "normal");
        int tvLvl = DebugLogger.parseSizeLevel(tvTxtSize);
        float tvDens = holder.labelView.getTextSize();
        holder.labelView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, tvDens * DebugLogger.densityScale(tvLvl));
        app.util.AppUtils.applyFontFamily(holder.labelView);
        app.util.AppUtils.applyFontFamily(holder.titleView);

        // Listeners are replaced on every bind so they capture this bind's item and holder.
        holder.itemView.setOnClickListener(new ClickDispatcher(this, holder, item));
        holder.itemView.setOnLongClickListener(new LongClickHandler(
                this,
                holder,
                8));
        holder.itemView.setOnFocusChangeListener(new FocusChangeListener3(
                this,
                holder,
                8));
        holder.itemView.setOnKeyListener(new ChannelKeyListener(this, holder, 12));
    }

    /**
     * A new background drawable is built on every call. The progress drawable is mutated so a
     * level set on one row does not spread to rows sharing its state.
     */
    public void applyItemTheme(ProgressViewHolder holder) {
        holder.itemView.setBackground(app.util.AppUtils.buildNavItemDrawable(playerActivity));
        if (holder.progressBar != null) {
            Drawable progressDrawable = app.util.AppUtils.buildProgressDrawable(holder.itemView.getContext()).mutate();
            holder.progressBar.setProgressDrawable(progressDrawable);
        }
    }

    /**
     * Returns at once if either time string is null. Parses with its own parser instance,
     * stretches a zero or negative span to one minute, and derives the shifted start. Any
     * exception is caught and logged instead of thrown.
     */
    public void buildTimeshiftMetadata(EPGEntity item) {
        // Validation des entrées
        if (item.startTime == null || item.stopTime == null) {
            return;
        }

        SimpleDateFormat utcFormat;

        try {
            // Uses a local Locale.US parser, like the field, so digit parsing
            // does not depend on the device locale.
            utcFormat = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US);
            utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            Date startDate = utcFormat.parse(item.startTime);
            Date stopDate = utcFormat.parse(item.stopTime);

            if (startDate == null || stopDate == null) return;

            long startMs = startDate.getTime();
            long endMs = stopDate.getTime();

            // Sécurité : si l'émission ne dure pas, on lui donne une minute
            if (endMs <= startMs) {
                endMs = startMs + 60000;
            }

            // On ajoute le décalage (en minutes) au début
            long timeshiftStartMs = AppUtils.resolveSpanCount(playerActivity) * 60000L + startMs;

            // Préparation des formats de date
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd:HH-mm", Locale.US);
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            // Formatage du début décalé
            dateFormat.format(new Date(timeshiftStartMs));

            // Vérification du statut
            app.util.AppUtils.getProgramStatus(startMs, endMs, System.currentTimeMillis());

        } catch (Exception e) {
            android.util.Log.e("MiniEpgAdapter", "buildTimeshiftMetadata: unable to compute UTC window", e);
        }
    }

    /**
     * Trouve l'index du programme actuellement en cours de diffusion
     */
    public int findCurrentProgramIndex() {
        // Returns the first index whose ProgramWindow reports current. Null entries and
        // unparseable times are skipped; an empty or null list gives -1.
        List<EPGEntity> programs = (List) getCurrentList();
        if (programs == null || programs.isEmpty()) return -1;

        for (int i = 0; i < programs.size(); i++) {
            EPGEntity item = programs.get(i);
            if (item == null) continue;

            try {
                java.util.Date startDate = utcFormat.parse(item.startTime);
                java.util.Date endDate = utcFormat.parse(item.stopTime);

                if (startDate != null && endDate != null) {
                    ProgramWindow w = ProgramWindow.compute(
                            playerActivity, startDate.getTime(), endDate.getTime());

                    if (w != null && w.current) {
                        return i;
                    }
                }
            } catch (Exception e) {}
        }
        return -1;
    }
    /**
     * Définit la position sélectionnée et notifie le changement
     */
    public void setSelectedPosition(int position) {
        // Old and new rows are refreshed through posted SelectionRefreshRunnable tasks, so the
        // rebind happens after the current call returns. Example with 5 items and selection 2:
        // setting 7 clears the selection to -1 and refreshes row 2. Setting -5 also clears it.
        // Setting -1 takes the first branch and refreshes row 2 as well as position -1.
        int oldPosition = selectedPosition;
        if (position != oldPosition && position >= -1) {
            if (position < getCurrentList().size()) {
                selectedPosition = position;
                if (oldPosition != RecyclerView.NO_POSITION) {
                    new android.os.Handler(android.os.Looper.getMainLooper()).post(
                            new SelectionRefreshRunnable(this, oldPosition, 2)
                    );
                }
                new android.os.Handler(android.os.Looper.getMainLooper()).post(
                        new SelectionRefreshRunnable(this, selectedPosition, 3)
                );
            } else {
                if (oldPosition != RecyclerView.NO_POSITION) {
                    selectedPosition = RecyclerView.NO_POSITION;
                    new android.os.Handler(android.os.Looper.getMainLooper()).post(
                            new SelectionRefreshRunnable(this, oldPosition, 1)
                    );
                }
            }
        } else if (position < -1 && oldPosition != RecyclerView.NO_POSITION) {
            selectedPosition = RecyclerView.NO_POSITION;
            new android.os.Handler(android.os.Looper.getMainLooper()).post(
                    new SelectionRefreshRunnable(this, oldPosition, 0)
            );
        }
    }


    /**
     * Arrête la boucle de mise à jour du temps réel
     */
    public void stopProgressUpdates() {
        // Safe to call repeatedly; it acts only while progressRunning is true.
        if (progressRunning) {
            progressHandler.removeCallbacks(progressTask);
            progressRunning = false;
            android.util.Log.d("MiniEpgAdapter", "Progress updater arrêté");
        }
    }

    /**
     * Définit si la liste a le focus
     */
    public void setHasFocus(boolean hasFocus) {
        // The highlight depends on hasFocus, so a change refreshes the selected row if it is in
        // range.
        if (this.hasFocus != hasFocus) {
            this.hasFocus = hasFocus;
            // Notifier le changement pour mettre à jour l'item sélectionné
            if (selectedPosition != RecyclerView.NO_POSITION && selectedPosition < getItemCount()) {
                new android.os.Handler(android.os.Looper.getMainLooper()).post(
                        new SelectionRefreshRunnable(this, selectedPosition, 5)
                );
            }
        }
    }

    // Lifecycle -> on lance aussi le progress updater
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        // Takes the initial focus state from the list, so highlights are correct before any
        // setHasFocus call.
        hasFocus = recyclerView.hasFocus();

        // Starts the progress task only once, even if the adapter is attached again before being
        // detached.
        if (!progressRunning) {
            progressTask = new androidx.leanback.app.p_2(this, 16);
            progressHandler.post(progressTask);
            progressRunning = true;
            android.util.Log.d("MiniEpgAdapter", "Progress updater démarré");
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // The reference is cleared only when detaching from the same list this adapter is
        // tracking.
        if (this.recyclerView == recyclerView) {
            this.recyclerView = null;
        }
        hasFocus = false;

        // Stop le handler de progression
        stopProgressUpdates();
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        ProgressViewHolder holder = (ProgressViewHolder) viewHolder;
        // A recycled row may be reused for another item, so pending focus work aimed at its view
        // is cancelled here.
        if (focusedView == holder.itemView) {
            if (pendingFocusTask != null) {
                mainHandler.removeCallbacks(pendingFocusTask);
                pendingFocusTask = null;
            }
            focusedView = null;
            focusPending = false;
        }
        super.onViewRecycled(holder);
    }

}
