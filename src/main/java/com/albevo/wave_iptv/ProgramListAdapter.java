/*
 * Shows one day's program guide for a channel as a list diffed by program id. Each row has its
 * time range, duration, title, optional description, a live badge with percent progress for the
 * program airing now, and a clock icon on past programs still inside the channel's archive window.
 * A single-thread scheduler fires every 10 seconds and posts updateProgressBars to the main
 * thread. That method either refreshes the live row's progress in place or, once that program has
 * ended, moves currentProgramPosition to the next live program and redraws both rows. setPrograms
 * submits the list and finds the live index, while clicks and the timeshift helpers turn a program
 * into UTC start and duration data.
 */
package com.albevo.wave_iptv;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;
import com.albevo.wave_iptv.utils.ProgramDisplayState;
import com.albevo.wave_iptv.utils.ProgramTimeResolver;
import com.albevo.wave_iptv.utils.ProgramTimeResolver.ProgramTemporalState;
import com.albevo.wave_iptv.utils.TimeFormatHelper;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * getItem and getCurrentList read the list last applied by submitList, so every position used here
 * refers to that list.
 */
public class ProgramListAdapter extends ListAdapter<TVProgram, ProgramListAdapter.ProgramViewHolder> {

    /**
     * Immutable result of createUtcTimeshiftMetadata: a UTC start string, whole minutes of
     * duration, the program's own unshifted UTC bounds and its temporal state.
     */
    public static final class TimeshiftMetadata {
        private final String startParameter;
        private final long durationMinutes;
        private final long startUtcMillis;
        private final long endUtcMillis;
        private final ProgramTemporalState temporalState;

        public TimeshiftMetadata(String startParameter,
                          long durationMinutes,
                          long startUtcMillis,
                          long endUtcMillis,
                          ProgramTemporalState temporalState) {
            this.startParameter = startParameter;
            this.durationMinutes = durationMinutes;
            this.startUtcMillis = startUtcMillis;
            this.endUtcMillis = endUtcMillis;
            this.temporalState = temporalState;
        }

        public long getDurationMinutes() {
            return durationMinutes;
        }

        public long getEndUtcMillis() {
            return endUtcMillis;
        }

        public String getStartParameter() {
            return startParameter;
        }

        public long getStartUtcMillis() {
            return startUtcMillis;
        }

        public ProgramTemporalState getTemporalState() {
            return temporalState;
        }
    }
    /**
     * Index in the current list of the program airing now, or -1 when none is known; it is only
     * found while selectedDate is today.
     */
    private int currentProgramPosition = -1;
    private Context context;
    private LocalDate selectedDate;
    /**
     * Built from TimeFormatHelper's pattern and given the device default zone each time it is
     * created or refreshed.
     */
    private SimpleDateFormat timeFormat;
    /**
     * Bound to the main looper so work posted from the scheduler thread touches views and adapter
     * state on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ChaineTVEntity currentChannel; // Channel whose archive settings decide the catch-up icon

    public interface OnProgramClickListener {
        void onProgramClick(TVProgram program, int position);
    }

    private OnProgramClickListener programClickListener;
    private ScheduledExecutorService scheduler;
    /**
     * Last row view bound; used only as a starting point for climbing to the enclosing
     * RecyclerView when progress is refreshed without a rebind.
     */
    private View itemView;

    public ProgramListAdapter(Context context, LocalDate selectedDate, ChaineTVEntity currentChannel) {
        // Rows are matched by program id and redrawn only when TVProgram.equals reports a change,
        // so two programs sharing an id count as one row.
        super(new DiffUtil.ItemCallback<TVProgram>() {
            @Override
            public boolean areItemsTheSame(@NonNull TVProgram oldItem, @NonNull TVProgram newItem) {
                return oldItem.getId().equals(newItem.getId());
            }

            @Override
            public boolean areContentsTheSame(@NonNull TVProgram oldItem, @NonNull TVProgram newItem) {
                return oldItem.equals(newItem);
            }
        });
        this.context = context;
        this.selectedDate = selectedDate;
        this.currentChannel = currentChannel;

        this.timeFormat = new SimpleDateFormat(TimeFormatHelper.getTimeFormat(context), Locale.getDefault());
        applyDisplayTimeZone();

        this.scheduler = Executors.newSingleThreadScheduledExecutor();
        // Progress refresh is triggered every 10 seconds from a background thread and runs on the
        // main thread, starting immediately; it keeps running until stopScheduler is called, so the
        // owner must call that when the list goes away.
        scheduler.scheduleAtFixedRate(() -> mainHandler.post(this::updateProgressBars), 0, 10, TimeUnit.SECONDS);
    }

    /**
     * Display times follow the device's current default zone; refreshTimeZone calls this again so
     * a changed default zone takes effect.
     */
    private void applyDisplayTimeZone() {
        timeFormat.setTimeZone(TimeZone.getDefault());
    }

    @NonNull
    @Override
    public ProgramViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.program_list_item, parent, false);
        return new ProgramViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ProgramViewHolder holder, int position) {
        TVProgram program = getItem(position);
        // Remembered so getViewHolderForPosition can climb from it to the RecyclerView.
        itemView = holder.itemView;

        String timeRange = program.getDisplayRange(context, timeFormat);
        holder.programTime.setText(timeRange);

        // Duration in minutes
        String durationText = "(" + holder.itemView.getContext().getResources().getQuantityString(
                R.plurals.minutes,
                (int) program.getDurationMinutes(),
                program.getDurationMinutes())+")";

        // The duration is cast to int to pick the plural form and passed as a long for the number;
        // for example, 45 gives the resource's 45-minute string wrapped in parentheses.
        holder.programDuration.setText(durationText);
        holder.programTitle.setText(program.getTitle());

        // A null or empty description hides the view entirely, so the row collapses instead of
        // keeping a blank line.
        if (program.getDescription() != null && !program.getDescription().isEmpty()) {
            holder.programDescription.setText(program.getDescription());
            holder.programDescription.setVisibility(View.VISIBLE);
        } else {
            holder.programDescription.setVisibility(View.GONE);
        }

        ProgramTemporalState temporalState = ProgramTimeResolver.resolveTemporalState(
                program.getStartUtcMillis(),
                program.getEndUtcMillis());
        // Live styling applies only when the list shows today; on any other date no row is marked
        // live, even if its times match the clock.
        boolean shouldUpdateProgress = selectedDate.equals(LocalDate.now());
        ProgramDisplayState displayState = ProgramDisplayState.fromUtc(context,
                program.getStartUtcMillis(),
                program.getEndUtcMillis());

        // Selected state, live badge and progress views are set in both branches because recycled
        // holders keep whatever the previous row left.
        if (shouldUpdateProgress && displayState != null && displayState.isLive()) {
            holder.itemView.setSelected(true);
            holder.programLiveIndicator.setVisibility(View.VISIBLE);

            holder.programProgressBar.setVisibility(View.VISIBLE);
            holder.programProgressText.setVisibility(View.VISIBLE);

            // Get progress from state object
            int progress = (displayState != null && displayState.isLive()) ? displayState.getProgressPercent() : 0;
            // The percent is whatever ProgramDisplayState computed at bind time; the scheduler
            // later updates it in place.
            holder.programProgressBar.setProgress(progress);
            holder.programProgressText.setText(progress + "%");
        } else {
            holder.itemView.setSelected(false);
            holder.programLiveIndicator.setVisibility(View.GONE);

            holder.programProgressBar.setVisibility(View.GONE);
            holder.programProgressText.setVisibility(View.GONE);
        }

        long nowMillis = ProgramTimeResolver.systemNow();
        boolean isPastProgram = temporalState == ProgramTemporalState.PAST;

        // The clock icon needs a past program, a channel with archive enabled and a positive day
        // count, and a program end inside that window; every other path clears the drawable so
        // recycled rows lose it.
        if (isPastProgram &&
                currentChannel != null &&
                currentChannel.isTvArchiveEnabled()) {
            Integer archiveDays = currentChannel.getTvArchiveDuration();
            if (archiveDays != null && archiveDays > 0) {
                // The window starts at now minus the archive length; for example, 7 days gives now
                // minus 604,800,000 ms, and a program that ended after that instant counts as
                // archived.
                long archiveStartMillis = nowMillis - (archiveDays * 86400 * 1000L);
                boolean isInArchiveWindow = program.getEndUtcMillis() > archiveStartMillis;

                if (isInArchiveWindow) {
                    // The icon is looked up by name at runtime; if no drawable named ic_time
                    // exists the id is 0 and no icon is shown.
                    int timeIconResId = holder.itemView.getContext().getResources().getIdentifier(
                            "ic_time", "drawable", holder.itemView.getContext().getPackageName());

                    if (timeIconResId != 0) {
                        holder.programTime.setCompoundDrawablesWithIntrinsicBounds(timeIconResId, 0, 0, 0);
                        holder.programTime.setCompoundDrawablePadding(8);
                    } else {
                        holder.programTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                } else {
                    holder.programTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            } else {
                holder.programTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        } else {
            holder.programTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        holder.itemView.setAlpha(1f);

        // The click handler reads the position at click time rather than capturing the bind
        // position, because the row may have moved since binding.
        holder.itemView.setOnClickListener(v -> handleItemClick(holder, v));
    }

    private void handleItemClick(ProgramViewHolder holder, View v) {
        // NO_POSITION means the row was removed or the adapter is mid-update, so the click is
        // dropped; clicks are also ignored until a listener is set.
        int position = holder.getBindingAdapterPosition();
        if (programClickListener != null && position != RecyclerView.NO_POSITION) {
            TVProgram clickedProgram = getItem(position);
            // The current-program flag is recomputed against the clock at click time, so the
            // listener sees whether the program is airing now even if the row was bound earlier.
            clickedProgram.setCurrentProgram(ProgramTimeResolver.isCurrentProgram(
                    clickedProgram.getStartUtcMillis(),
                    clickedProgram.getEndUtcMillis(),
                    ProgramTimeResolver.systemNow()));
            programClickListener.onProgramClick(clickedProgram, position);
        }
    }

    /**
     * Rebinds both the program that stopped airing and the one that started, so their live styling
     * swaps.
     */
    private void notifyProgramChanged(int oldPosition, int newPosition) {
        notifyItemChanged(oldPosition);
        notifyItemChanged(newPosition);
    }

    /**
     * Caches the row's child views once per inflated row so binding does not repeat findViewById.
     */
    public static class ProgramViewHolder extends RecyclerView.ViewHolder {
        TextView programTime;
        TextView programDuration;
        TextView programTitle;
        TextView programDescription;
        ProgressBar programProgressBar;
        TextView programProgressText;
        TextView programLiveIndicator;

        public ProgramViewHolder(@NonNull View itemView) {
            super(itemView);
            programTime = itemView.findViewById(R.id.programTime);
            programDuration = itemView.findViewById(R.id.programDuration);
            programTitle = itemView.findViewById(R.id.programTitle);
            programDescription = itemView.findViewById(R.id.programDescription);
            programProgressBar = itemView.findViewById(R.id.programProgressBar);
            programProgressText = itemView.findViewById(R.id.programProgressText);
            programLiveIndicator = itemView.findViewById(R.id.programLiveIndicator);
        }
    }

    /**
     * Climbs parent links from the last bound row until a RecyclerView is found. It returns null
     * if no row has been bound yet, the view is detached, or the position has no attached holder,
     * so callers must handle null.
     */
    private RecyclerView.ViewHolder getViewHolderForPosition(int position) {
        // Walk up from itemView to the enclosing RecyclerView
        View parent = itemView;
        RecyclerView recyclerView = null;

        // Check if itemView has a RecyclerView parent
        while (parent != null && !(parent instanceof RecyclerView)) {
            ViewParent viewParent = parent.getParent();
            parent = viewParent instanceof View ? (View) viewParent : null;
        }

        if (parent instanceof RecyclerView) {
            recyclerView = (RecyclerView) parent;
        }

        if (recyclerView != null) {
            return recyclerView.findViewHolderForAdapterPosition(position);
        }

        return null;
    }

    /**
     * Updates only the progress bar and text of the live row, avoiding a full rebind; when that
     * row has no holder, for example off screen, nothing changes.
     */
    private void refreshCurrentProgress(int progress) {
        RecyclerView.ViewHolder holder = getViewHolderForPosition(currentProgramPosition);
        if (holder instanceof ProgramViewHolder) {
            ProgramViewHolder vh = (ProgramViewHolder) holder;

            if (vh.programProgressBar != null)
                vh.programProgressBar.setProgress(progress);

            if (vh.programProgressText != null)
                vh.programProgressText.setText(progress + "%");
        }
    }

    /**
     * Runs on the main thread every 10 seconds. With no known live row (-1) it does nothing, so a
     * live index must first come from setPrograms.
     */
    private void updateProgressBars() {
        if (!selectedDate.equals(LocalDate.now())) {
            return; // Only update for today's programs
        }

        long nowMillis = ProgramTimeResolver.systemNow();

        if (currentProgramPosition >= 0 && currentProgramPosition < getItemCount()) {
            TVProgram currentProgram = getItem(currentProgramPosition);

            // Once the tracked program has ended, the list is scanned from the top for the first
            // live program, which takes over, and both rows are redrawn; if none is live, tracking
            // drops to -1.
            if (nowMillis > currentProgram.getEndUtcMillis()) {
                List<TVProgram> currentList = this.getCurrentList();
                int newCurrentPosition = -1;

                for (int i = 0; i < currentList.size(); i++) {
                    TVProgram p = currentList.get(i);
                    ProgramDisplayState state = ProgramDisplayState.fromUtc(context,
                            p.getStartUtcMillis(),
                            p.getEndUtcMillis());
                    if (state != null && state.isLive()) {
                        newCurrentPosition = i;
                        currentProgram.setCurrentProgram(false);
                        p.setCurrentProgram(true);

                        int oldPosition = currentProgramPosition;
                        currentProgramPosition = newCurrentPosition;

                        int newPosition = newCurrentPosition;
                        // Posted instead of called, so the notifications run after this tick
                        // returns.
                        mainHandler.post(() -> notifyProgramChanged(oldPosition, newPosition));
                        break;
                    }
                }

                if (newCurrentPosition == -1) {
                    currentProgramPosition = -1;
                }
            } else {
                // While the tracked program is still inside its time span, only the percent is
                // pushed to its row.
                ProgramDisplayState state = ProgramDisplayState.fromUtc(context,
                        currentProgram.getStartUtcMillis(),
                        currentProgram.getEndUtcMillis());
                int progress = (state != null && state.isLive()) ? state.getProgressPercent() : 0;

                mainHandler.post(() -> refreshCurrentProgress(progress));
            }

        }
    }

    public void setPrograms(List<TVProgram> programs, ChaineTVEntity channel) {
        // The channel is stored before submitList so rows bound from the new list use this
        // channel's archive settings.
        this.currentChannel = channel; // Update current channel

        submitList(programs);

        // The live index is searched in the passed list only when the selected date is today; the
        // first live program wins, and with none live it stays -1.
        currentProgramPosition = -1;
        if (selectedDate.equals(LocalDate.now())) {
            for (int i = 0; i < programs.size(); i++) {
                TVProgram p = programs.get(i);
                ProgramDisplayState state = ProgramDisplayState.fromUtc(context,
                        p.getStartUtcMillis(),
                        p.getEndUtcMillis());
                if (state != null && state.isLive()) {
                    currentProgramPosition = i;
                    break;
                }
            }
        }
    }

    // Method to set current channel
    public void setCurrentChannel(ChaineTVEntity channel) {
        this.currentChannel = channel;
    }

    // Helper method to create UTC timeshift metadata
    public TimeshiftMetadata createUtcTimeshiftMetadata(TVProgram program) {
        // A null program or a non-positive start time yields null, so callers must check the
        // result.
        if (program == null) {
            return null;
        }
        long programStartUtc = program.getStartUtcMillis();
        long programEndUtc = program.getEndUtcMillis();

        if (programStartUtc <= 0L) {
            return null;
        }
        // A zero-length or reversed span is widened to one minute; for example, start equal to end
        // gives end = start + 60,000 ms and a 1-minute duration.
        if (programEndUtc <= programStartUtc) {
            programEndUtc = programStartUtc + 60_000L;
        }

        ProgramTemporalState temporalState = ProgramTimeResolver.resolveTemporalState(programStartUtc, programEndUtc);
        // The value from AppUtils.resolveSpanCount is added as a minute offset to both bounds, so
        // it moves the start parameter but cannot change the duration.
        int offsetMinutes = AppUtils.resolveSpanCount(context);
        long offsetMillis = offsetMinutes * 60L * 1000L;

        long adjustedStartUtc = programStartUtc + offsetMillis;
        long adjustedEndUtc = programEndUtc + offsetMillis;
        // Duration is whole minutes rounded down, so a 90.5-minute span gives 90, and anything
        // under a minute is raised to 1.
        long durationMinutes = (adjustedEndUtc - adjustedStartUtc) / 60_000L;
        if (durationMinutes <= 0) {
            durationMinutes = 1;
        }

        // The start parameter is written in UTC with a fixed pattern and Locale.US, so device
        // locale and zone do not change it; for example, a shifted start at 21:00 UTC ends in
        // :21-00.
        SimpleDateFormat startFormat = new SimpleDateFormat("yyyy-MM-dd:HH-mm", Locale.US);
        startFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String startParameter = startFormat.format(new Date(adjustedStartUtc));

        Log.d("ProgramListAdapter", "createUtcTimeshiftMetadata: program=\"" + program.getTitle() + "\""
                + " startUtc=" + programStartUtc
                + " endUtc=" + programEndUtc
                + " durationMinutes=" + durationMinutes
                + " startParam=" + startParameter
                + " state=" + temporalState
                + " offsetMinutes=" + offsetMinutes);

        // Debug: preview of the timeshift URL parameters built from start/duration
        Log.d("ProgramListAdapter", "Computed timeshift URL preview: timeshift.php?stream=<ID>&start="
                + startParameter + "&duration=" + durationMinutes + " (offsetMinutes=" + offsetMinutes + ")");

        // The returned start and end are the unshifted program bounds; only startParameter carries
        // the offset.
        return new TimeshiftMetadata(startParameter,
                durationMinutes,
                programStartUtc,
                programEndUtc,
                temporalState);
    }

    /**
     * Stops future refresh ticks, though a tick already posted to the main handler still runs;
     * calls after the first do nothing.
     */
    public void stopScheduler() {
        if (scheduler != null && !scheduler.isShutdown()) {
            scheduler.shutdown();
        }
    }

    public void setOnProgramClickListener(OnProgramClickListener listener) {
        this.programClickListener = listener;
    }

    /**
     * Moving off today clears the live index; moving back to today does not restore it until
     * setPrograms runs again.
     */
    public void setSelectedDate(LocalDate date) {
        this.selectedDate = date;
        if (!date.equals(LocalDate.now())) {
            currentProgramPosition = -1;
        }
    }

    /**
     * Re-reads the time pattern from TimeFormatHelper and rebinds every row so the new format
     * shows.
     */
    public void refreshTimeFormat() {
        this.timeFormat = new SimpleDateFormat(TimeFormatHelper.getTimeFormat(context), Locale.getDefault());
        applyDisplayTimeZone();
        notifyDataSetChanged();
    }

    /**
     * Reapplies the current default zone, then rebinds every row so the shown times follow it.
     */
    public void refreshTimeZone() {
        applyDisplayTimeZone();
        notifyDataSetChanged();
    }

    public int getCurrentProgramPosition() {
        return currentProgramPosition;
    }

    // Helper method to check if a program is in the past
    public boolean isProgramPastAt(int position) {
        return getTemporalStateAt(position) == ProgramTemporalState.PAST;
    }

    /**
     * Out-of-range positions return UNKNOWN rather than throwing, so isProgramPastAt reports false
     * for them.
     */
    public ProgramTemporalState getTemporalStateAt(int position) {
        if (position < 0 || position >= getCurrentList().size()) {
            return ProgramTemporalState.UNKNOWN;
        }
        TVProgram program = getItem(position);
        return ProgramTimeResolver.resolveTemporalState(program.getStartUtcMillis(), program.getEndUtcMillis());
    }

    /**
     * Out-of-range positions and programs without a valid start both return null.
     */
    public TimeshiftMetadata getTimeshiftMetadataAt(int position) {
        if (position < 0 || position >= getCurrentList().size()) {
            return null;
        }
        return createUtcTimeshiftMetadata(getItem(position));
    }

}
