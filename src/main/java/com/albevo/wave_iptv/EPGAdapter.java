/*
 * Builds an EPG grid in which each row shows one channel's name and logo plus a nested horizontal
 * list of its programs, taken from a map keyed by the channel's tvg id. Before the programs go to
 * a new ProgramsAdapter, binding writes each program's duration and start offset in minutes,
 * measured from the static EPGGuideActivity.currentDate, onto the program objects themselves, so
 * the entities in the map change in place. Channels without data get a one-hour placeholder that
 * starts at the current time. The map can be replaced whole or patched per channel, and either
 * change rebinds every row.
 */
package com.albevo.wave_iptv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class EPGAdapter extends RecyclerView.Adapter<EPGAdapter.EPGViewHolder> {

    private static final int MIN_WIDTH = 100;

    private final Context context;
    private final List<ChaineTVEntity> channels;
    /**
     * Programs per tvg id. The caller's map is kept as is, and the update methods write into this
     * same map.
     */
    private final Map<String, List<EPGEntity>> epgMap;

    private final ProgramsAdapter.OnProgramHoverListener listener;


    public EPGAdapter(Context context, List<ChaineTVEntity> channels, Map<String, List<EPGEntity>> epgMap, ProgramsAdapter.OnProgramHoverListener listener) {
        this.context  = context;
        this.channels = channels;
        this.epgMap   =  epgMap;
        this.listener = listener;
    }

    @NonNull
    @Override
    public EPGViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_channel_program, parent, false);
        return new EPGViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull EPGViewHolder holder, int position) {
        ChaineTVEntity entity = channels.get(position);
        holder.tvChannelName.setText(entity.getDisplayName());
        Glide.with(context)
                .load(entity.getLogoUrl())
                .into(holder.ivChannelLogo);

        holder.itemView.setOnClickListener(v -> {
            // Tapping a row opens the channel's stream only when the adapter lives in
            // EPGGuideActivity; any other context ignores the click.
            if (context instanceof EPGGuideActivity) {
                EPGGuideActivity activity = (EPGGuideActivity) context;
                activity.launchVideoStream(entity.streamUrl);
            }
        });

        List<EPGEntity> programs = epgMap.getOrDefault(entity.getTvgId(), new ArrayList<>());

        // An empty list is swapped for a single placeholder so every row still shows one block;
        // the placeholder is not put into the map.
        if (programs.isEmpty()) {
            EPGEntity emptyProgram = createEmptyProgram();
            programs = Arrays.asList(emptyProgram);
        }

        // Without a reference date, the programs keep whatever duration and position they already
        // carry.
        if(EPGGuideActivity.currentDate!=null) {
            for (EPGEntity program : programs) {
                try {

                    // Times are parsed as yyyyMMddHHmmss followed by a zone offset, the same
                    // pattern the placeholder is written with.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.getDefault());
                    Date programStartTime = sdf.parse(program.getStart());
                    Date programStopTime = sdf.parse(program.getStop());
                    // The start is clamped to the reference date, so a program already running
                    // counts only its remaining part. With the reference at 20:30, a program from
                    // 20:00 to 21:00 gives 30 minutes at position 0, and one from 21:00 to 22:00
                    // gives 60 minutes at position 30.
                    long startMillis = Math.max(EPGGuideActivity.currentDate.getTime(), programStartTime.getTime());
                    long stopMillis = programStopTime.getTime();
                    long durationMillis = stopMillis - startMillis;
                    program.durationMinutes = (int) TimeUnit.MILLISECONDS.toMinutes(durationMillis);
                    if(programStartTime.before(EPGGuideActivity.currentDate)){
                        program.startPosition = 0;
                    }else{
                        long offsetMillis = programStartTime.getTime() - EPGGuideActivity.currentDate.getTime();
                        program.startPosition = (int) TimeUnit.MILLISECONDS.toMinutes(offsetMillis);
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }


        // A fresh adapter and horizontal layout manager are created on every bind, so nothing from
        // the channel bound before stays in the nested list.
        ProgramsAdapter programsAdapter = new ProgramsAdapter(context, programs,listener);
        holder.rvPrograms.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        holder.rvPrograms.setAdapter(programsAdapter);
    }

    /**
     * The placeholder runs from now until 60 minutes later and is flagged with isEmpty.
     */
    private EPGEntity createEmptyProgram() {
        EPGEntity emptyProgram = new EPGEntity();
        emptyProgram.setTitle(context.getString(R.string.epg_info_unavailable));

        String currentTime = getCurrentDateTime();
        String endTime = getDateTimeAfterMinutes(60);

        emptyProgram.start = currentTime;
        emptyProgram.stop = endTime;
        emptyProgram.isEmpty = true;

        return emptyProgram;
    }

    private String getCurrentDateTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.getDefault());
        return sdf.format(new Date());
    }

    private String getDateTimeAfterMinutes(int minutes) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, minutes);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.getDefault());
        return sdf.format(calendar.getTime());
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    public class EPGViewHolder extends RecyclerView.ViewHolder {
        public TextView  tvChannelName;
        public ImageView ivChannelLogo;
        public RecyclerView rvPrograms;
        public RecyclerView programsRecyclerView;

        public EPGViewHolder(@NonNull View itemView) {
            super(itemView);
            tvChannelName  = itemView.findViewById(R.id.tvChannelName);
            ivChannelLogo  = itemView.findViewById(R.id.ivChannelLogo);
            rvPrograms     = itemView.findViewById(R.id.rvPrograms);
        }
    }

    public void loadEPGForVisibleChannels(int firstVisible, int lastVisible) {
    }

    /**
     * Replaces one channel's programs, then rebinds all rows, not just that channel's row.
     */
    public void updateEPGForChannel(String tvgId, List<EPGEntity> programs) {
        epgMap.put(tvgId, programs);
        notifyDataSetChanged();
    }

    /**
     * Empties the shared map, refills it from the given one, then rebinds every row.
     */
    public void updateEPGMap(Map<String, List<EPGEntity>> newEPGMap) {
        epgMap.clear();
        epgMap.putAll(newEPGMap);
        notifyDataSetChanged();
    }

}
