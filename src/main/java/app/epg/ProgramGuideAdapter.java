/*
 * Shows one channel's guide for a selected date as a list of cards, with placeholder entries
 * filling holes in the schedule. setPrograms sorts the programmes, clips them to the day or to a
 * window around now, adds placeholders for gaps of ten minutes or more, submits the list and, for
 * today, records the live entry's index. onBindViewHolder shows progress for a live programme and
 * a time icon for past ones still in the archive window. A background executor posts a refresh
 * task to the main thread every ten seconds until stopRefresh, which also drops queued posts.
 */
package app.epg;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ListAdapter;

import app.util.AppUtils;
import app.util.ProgramState;
import app.util.TextScaleConfig;

import text.StringFormatter;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class ProgramGuideAdapter
        extends ListAdapter<Object, RecyclerView.ViewHolder> {

    /**
     * Gaps shorter than this between programmes get no placeholder, so the list skips straight
     * over them.
     */
    public static final long MIN_GAP_MILLIS = TimeUnit.MINUTES.toMillis(10);
    /**
     * Longest single placeholder: a 5-hour gap becomes entries of 2 h, 2 h and 1 h.
     */
    public static final long GAP_CHUNK_MILLIS = TimeUnit.HOURS.toMillis(2);
    public final VideoPlayerActivity_TV activity;
    /**
     * Read by isToday and by setPrograms for the day bounds. Null makes setPrograms use its
     * fallback window.
     */
    public LocalDate selectedDate;
    public ChaineTVEntity channel;
    public View focusedItemView;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Null or shut down means no refresh is scheduled, and startRefresh then builds a new one.
     */
    public ScheduledExecutorService refreshExecutor;
    /**
     * Removed from the handler and cleared when the focused view is recycled.
     */
    public ScheduleRefreshTask pendingTick;
    public boolean focusPending = false;

    public final SimpleDateFormat timeFormat;

    /**
     * setPrograms sets it to the first live entry when the date is today. setDate resets it to -1
     * for any other day.
     */
    public int highlightedIndex = -1; // -1 = aucun
 
    public ActionCallback programClickListener;
    public EmptyCallbackMarker programLongClickListener;
 
    /**
     * Keeps the first view ever inflated and is not replaced afterwards.
     */
    public android.view.View firstView;
 public ProgramGuideAdapter(VideoPlayerActivity_TV activity, LocalDate date,ChaineTVEntity channel) {
        super(new ItemDiffCallback(7));
        this.activity = activity;
        this.selectedDate = date;
        this.channel=channel;

        // Built once from the app's time pattern, so the pattern read here stays for the adapter's
        // lifetime.
        timeFormat = new SimpleDateFormat(AppUtils.getTimeFormatPattern(activity), Locale.getDefault());
 
        timeFormat.setTimeZone(TimeZone.getDefault());

        // Refresh starts right away. The later startRefresh in onAttachedToRecyclerView does
        // nothing while this executor is running.
        startRefresh();
    }
  
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ChannelViewHolder2 vh = (ChannelViewHolder2) holder;
        EpgProgram programme = (EpgProgram) getItem(position);
   // Background drawable for the item view
   android.graphics.drawable.Drawable bg = AppUtils.buildBackgroundDrawable(8f, 3, vh.itemView.getContext()).mutate();

     // A StateListDrawable uses the first state set that matches, so focused+selected must come
     // before focused or selected alone, and the wildcard must come last as the fallback to bg.
     StateListDrawable itemOverlay = new StateListDrawable();
        Drawable focusedSel = AppUtils.buildCardState(8f, 204, vh.itemView.getContext()).mutate();
        itemOverlay.addState(new int[]{android.R.attr.state_focused, android.R.attr.state_selected}, focusedSel);
        Drawable focused = AppUtils.buildCardState(8f, 204, vh.itemView.getContext()).mutate();
        itemOverlay.addState(new int[]{android.R.attr.state_focused}, focused);
        Drawable selected = AppUtils.buildCardState(8f, 204, vh.itemView.getContext()).mutate();
        itemOverlay.addState(new int[]{android.R.attr.state_selected}, selected);
        itemOverlay.addState(StateSet.WILD_CARD, bg);
        vh.itemView.setBackground(itemOverlay.mutate());


        if (vh.progressBar != null) {
            android.graphics.drawable.Drawable progD = AppUtils.buildProgressDrawable(vh.itemView.getContext()).mutate();
            vh.progressBar.setProgressDrawable(progD);            
        }
        // Time range
          vh.timeView.setText(AppUtils.formatTimeRange(activity,programme.startTime,programme.endTime,timeFormat));
          
           // Duration "(45 min)"
        vh.durationView.setText("(" + vh.itemView.getContext().getResources().getQuantityString(R.plurals.minutes, (int)((programme.endTime - programme.startTime)/60_000L), (int)((programme.endTime - programme.startTime)/60_000L)) + ")");

        // Title
        vh.titleView.setText(programme.title);

        // Description (if any)
        if (programme.description != null && !programme.description.isEmpty()) {
            vh.descriptionView.setText(programme.description);
            vh.descriptionView.setVisibility(View.VISIBLE);
        } else {
            vh.descriptionView.setVisibility(View.GONE);
        }

        long now = System.currentTimeMillis();
        // getProgramStatus counts 0 past, 1 live, 2 upcoming: the order of ProgramState.
        ProgramState state = ProgramState.values()[
                AppUtils.getProgramStatus(programme.startTime, programme.endTime, System.currentTimeMillis())];

        // Progress / live highlight only on today
        if (isToday() && AppUtils.isInWindow(programme.startTime, programme.endTime, now)) {
            // The live look applies only when the selected date is today, so the same clock window
            // on another day is shown as not live.
            vh.itemView.setSelected(true); // StateListDrawable will handle selected look
            vh.statusView.setVisibility(View.VISIBLE);
            vh.progressBar.setVisibility(View.VISIBLE);
            vh.subtitleView.setVisibility(View.VISIBLE);
            // The same percent drives both the bar and the text, for example 50 when half the
            // programme has run.
            int percent = AppUtils.computePercent(programme.startTime, programme.endTime, now);
            vh.progressBar.setProgress(percent);
            vh.subtitleView.setText(percent + "%");
        } else {
            // Clears the live look left on a recycled view by an earlier bind.
            vh.itemView.setSelected(false);
            vh.statusView.setVisibility(View.GONE);
            vh.progressBar.setVisibility(View.GONE);
            vh.subtitleView.setVisibility(View.GONE);
        }

        // Show the time icon for past programs when timeshift is enabled
        if (state == ProgramState.PAST && channel != null && channel.isTvArchiveEnabled()) {
            Integer timeshiftDays = channel.getTvArchiveDuration();
            if (timeshiftDays > 0) {
                // Check if program is within timeshift window
                long oneDayMs = 24 * 60 * 60 * 1000L;
                // With 3 archive days, oldestDate is now minus 259,200,000 ms, so a programme that
                // ended 2 days ago gets the icon and one that ended 4 days ago does not.
                long oldestDate = now - (timeshiftDays * oneDayMs);
                if (programme.endTime > oldestDate) {
                    // Show icon for past programs within timeshift window
                    int resId = vh.itemView.getContext().getResources().getIdentifier(
                            "ic_time", "drawable", vh.itemView.getContext().getPackageName());
                    // A resId of 0 means no drawable named ic_time exists. Each branch that shows
                    // no icon clears it, because a recycled view may still carry one.
                    if (resId != 0) {
                        vh.timeView.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
                        vh.timeView.setCompoundDrawablePadding(8);
                    } else {
                        vh.timeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                } else {
                    vh.timeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            } else {
                vh.timeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        } else {
            // Remove icon for non-past programs or if timeshift is disabled
            vh.timeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        // Alpha is reset on every bind so a recycled view never keeps an older value.
        float alpha = 1f;
        vh.itemView.setAlpha(alpha);

        // Scaled text sizes via centralized helpers
        TextScaleConfig cfg = AppUtils.getUiTextSize(activity);
        AppUtils.applyScaledTextSizeFromConfig(vh.titleView, cfg, 3);
        AppUtils.applyScaledTextSizeFromConfig(vh.descriptionView, cfg, 4);
        AppUtils.applyScaledTextSizeFromConfig(vh.timeView, cfg, 4);
        AppUtils.applyScaledTextSizeFromConfig(vh.durationView, cfg, 4);
        AppUtils.applyScaledTextSizeFromConfig(vh.subtitleView, cfg, 4);
        AppUtils.applyScaledTextSizeFromConfig(vh.statusView, cfg, 4);

        // Font family
        AppUtils.applyFontFamily(vh.titleView);
        AppUtils.applyFontFamily(vh.descriptionView);
        AppUtils.applyFontFamily(vh.timeView);
        AppUtils.applyFontFamily(vh.durationView);
        AppUtils.applyFontFamily(vh.subtitleView);
        AppUtils.applyFontFamily(vh.statusView);

        // Clicks 

        vh.itemView.setOnClickListener(new ClickDispatcher2(this,vh,6));
        // New listeners are created on every bind, each tied to this adapter and to the holder
        // being bound.
        vh.itemView.setOnLongClickListener(new LongClickHandler(this,vh,9));
         
        
        // The key handler gets only the adapter, not the holder.
        vh.itemView.setOnKeyListener(new KeyHandler(this,18));
    }
 
@NonNull
@Override
public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(activity).inflate(R.layout.program_list_item, parent, false);
    if( firstView==null)
    {
    // Only the first inflated view is kept.
    firstView=view;}


    // The view fields are filled right after construction, before the holder goes to
    // onBindViewHolder.
    ChannelViewHolder2 vh = new ChannelViewHolder2(view);
    vh.timeView = (TextView) view.findViewById(R.id.programTime);
    vh.durationView = (TextView) view.findViewById(R.id.programDuration);
    vh.titleView = (TextView) view.findViewById(R.id.programTitle);
    vh.descriptionView = (TextView) view.findViewById(R.id.programDescription);
    vh.progressBar = (ProgressBar) view.findViewById(R.id.programProgressBar);
    vh.subtitleView = (TextView) view.findViewById(R.id.programProgressText);
    vh.statusView = (TextView) view.findViewById(R.id.programLiveIndicator);
    
    // Empêcher le focus de se déplacer aux enfants
    // Bloquer le focus sur les vues enfants pour garder le focus uniquement sur l'élément racine
    if (view instanceof ViewGroup) {
        ((ViewGroup) view).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
    }

    return vh;
}

    public void setPrograms(ArrayList<EpgProgram> programmes, ChaineTVEntity channel) {
 
       // The channel is replaced first, so later binds read the new channel's archive settings.
       this.channel=channel;
        // Sorting a copy leaves the caller's list untouched. The order is ascending by the long
        // key that LongValueExtractor yields.
        ArrayList<EpgProgram> sorted = new ArrayList<>(programmes);
        Collections.sort(sorted, java.util.Comparator.comparingLong(new LongValueExtractor()));

     
            // Calculer les bornes du jour (si disponible)
        long dayStart = 0;
        long dayEnd = 0;
        if (selectedDate != null) {
            // The bounds run from local midnight to the next midnight, so a day with a clock
            // change spans 23 or 25 hours.
            dayStart = selectedDate.atStartOfDay(ZoneId.systemDefault())
                    .toInstant()
                    .toEpochMilli();
            dayEnd = selectedDate.plusDays(1)
                    .atStartOfDay(ZoneId.systemDefault())
                    .toInstant()
                    .toEpochMilli();
        }

        // Fallback si on n'a pas de date ou si la plage est incohérente
        if (dayStart >= dayEnd) {
            // A null date leaves both bounds at 0, which triggers this window of one hour before
            // now to five hours after.
            long now = System.currentTimeMillis();
            dayStart = now - TimeUnit.HOURS.toMillis(1);
            dayEnd = now + TimeUnit.HOURS.toMillis(5);
        }

        ArrayList<EpgProgram> filledPrograms = new ArrayList<>();
        // Marks the end of the time already covered by added entries and placeholders.
        long cursor = dayStart;

        for (EpgProgram program : sorted)
        {
            long startTime = program.startTime;
            long endTime = program.endTime;

            // Ignorer les programmes invalides ou commençant après la fin de la journée
            if (endTime <= startTime) {
                continue;
            }
            // Because the list is sorted, later programmes also start after the day's end, but the
            // loop keeps skipping rather than stopping.
            if (startTime >= dayEnd) {
                continue;
            }

            // Ajouter les placeholders pour tous les gaps significatifs
            if (startTime - cursor >= MIN_GAP_MILLIS) {
                // With dayStart at 00:00 and a first programme at 06:00, three 2-hour placeholders
                // are added and cursor moves to 06:00. A programme at 00:05 is under the gap
                // minimum, so cursor just jumps to it and the 5 minutes stay uncovered.
                long gapEnd = Math.min(startTime, dayEnd);
                filledPrograms.addAll(buildGapPrograms(cursor, gapEnd));
                cursor = gapEnd;
            } else if (startTime > cursor) {
                cursor = startTime;
            }

            // Ajouter le programme si dans la plage de la journée
            long overlapStart = Math.max(startTime, dayStart);
            long overlapEnd = Math.min(endTime, dayEnd);
            // A program overlapping the previous one is still added; cursor moves to its end
            // clipped to the day, but never backwards.
            if (overlapEnd > overlapStart) {
                filledPrograms.add(program);
                cursor = Math.max(cursor, overlapEnd);
            }

            // Stops once the day is fully covered, so later programmes are ignored.
            if (cursor >= dayEnd) {
                break;
            }
        }

        // Si aucun programme valide n'a été trouvé, remplir tout l'intervalle
        if (filledPrograms.isEmpty()) {
            // No usable programme means the whole range is placeholders: for example, 24 hours
            // gives twelve 2-hour entries.
            filledPrograms.addAll(buildGapPrograms(dayStart, dayEnd));
        } else if (dayEnd - cursor >= MIN_GAP_MILLIS) {
            // A trailing hole of at least ten minutes before dayEnd gets placeholders. A shorter
            // one is left uncovered.
            filledPrograms.addAll(buildGapPrograms(cursor, dayEnd));
        }

        // The raw cast fits the list into the adapter's Object item type.
        submitList((java.util.List) filledPrograms);
        // The index is computed from the local list, which holds the same items as the submitted
        // one.
        highlightedIndex = -1;

        if (isToday()) {
          
            // The first entry containing now wins, and placeholders count too because they carry
            // times.
            for (int i = 0; i < filledPrograms.size(); i++) {
                EpgProgram programme = filledPrograms.get(i);
                if (AppUtils.isInWindow(programme.startTime, programme.endTime, System.currentTimeMillis())) {
                    highlightedIndex = i;
                    break;
                }
            }
        }
    }

    public void setOnProgramClickListener(ActionCallback listener) {
        this.programClickListener = listener;
    }
  
    public void setOnProgramLongClickListener(EmptyCallbackMarker listener) {
        this.programLongClickListener = listener;
    }
   
      
    

    /**
     * Only the date and the highlight change here. The day bounds and placeholders are recomputed
     * at the next setPrograms call.
     */
    public void setDate(LocalDate date) {
        this.selectedDate = date;

        if (date == null) {
            highlightedIndex = -1;
            return;
        }

        // Highlight only if it's today
        LocalDate today = LocalDate.now(ZoneId.systemDefault());
        // A date equal to today keeps the current highlight.
        if (!date.equals(today)) {
            highlightedIndex = -1;
        }
    }

    public boolean isToday() {
        // Uses the system zone, the same zone as the day bounds in setPrograms.
        return selectedDate != null && selectedDate.equals(LocalDate.now(ZoneId.systemDefault()));
    }

    public void startRefresh() {
        // Prevents a second schedule while one is running, so repeated calls still give one tick
        // stream.
        if (refreshExecutor == null || refreshExecutor.isShutdown()) {
            refreshExecutor = Executors.newSingleThreadScheduledExecutor();
            // Ticks every 10 seconds starting at once; each tick runs on the main thread, like
            // setPrograms.
            refreshExecutor.scheduleAtFixedRate(() -> handler.post(new ScheduleRefreshTask(this,0)), 0, 10, TimeUnit.SECONDS);
        }
    }

    public void stopRefresh() {
        if (refreshExecutor != null && !refreshExecutor.isShutdown()) {
            // shutdownNow stops future ticks, but ticks already handed to the handler can still be
            // queued, so they are removed below.
            refreshExecutor.shutdownNow();

        }
        // Nulling the field lets startRefresh build a fresh executor later.
        refreshExecutor = null;
        handler.removeCallbacksAndMessages(null);
    }
 
 
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Restarts ticks that a previous detach stopped.
        this.startRefresh();
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        stopRefresh();
    }
 

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        ChannelViewHolder2 vh = (ChannelViewHolder2) holder;
        // Only the focused item's tick is cancelled; other recycled holders need no cleanup.
        if (focusedItemView == vh.itemView) {
            // Item focusé recyclé, arrêter les mises à jour
            if (pendingTick != null) {
                handler.removeCallbacks(pendingTick);
                pendingTick = null;
            }
            focusedItemView = null;
            focusPending = false;
        }
        super.onViewRecycled(holder);
    }

    /**
     * Builds placeholder programs covering [start, end) in chunks of at most GAP_CHUNK_MILLIS.
     */
    public ArrayList<EpgProgram> buildGapPrograms(long start, long end) {
        ArrayList<EpgProgram> gaps = new ArrayList<>();
        // An empty or inverted range gives an empty list.
        if (end <= start) {
            return gaps;
        }
        long segmentStart = start;
        while (segmentStart < end) {
            long segmentEnd = Math.min(end, segmentStart + GAP_CHUNK_MILLIS);
            if (segmentEnd - segmentStart <= 0) {
                break;
            }
            boolean live = false;
            long now = System.currentTimeMillis();
            // Only the chunk containing now, and only on today, is marked live.
            if (isToday() && now >= segmentStart && now < segmentEnd) {
                live = true;
            }
            String unavailable = activity.getString(R.string.btn_programme_indisponible);
            String description = activity.getString(R.string.text_information_non_disponible);
            gaps.add(new EpgProgram(StringFormatter.concat(segmentStart, "gap_"), unavailable, description, segmentStart, segmentEnd, live));
            segmentStart = segmentEnd;
        }
        return gaps;
    }

}
