/*
 * Shows EPG entries as a strip of focusable blocks whose width follows each program's length.
 * Start and stop strings are parsed with the pattern yyyyMMddHHmmss Z, and the duration is rounded
 * up to 15-minute units of 100dp each. The first block is shortened by however long it started
 * before EPGGuideActivity.currentDate. Focusing a block reports its entry to the hover listener,
 * and updateData swaps the whole list and rebinds every row.
 */
package com.albevo.wave_iptv;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class ProgramsAdapter extends RecyclerView.Adapter<ProgramsAdapter.ProgramViewHolder> {

    private static final float WIDTH_PER_TIME_UNIT_DP = 100f; // Largeur de chaque unité de temps en dp
    private static final float width_per_minute = 5f; // Largeur par minute
    private List<EPGEntity> programs;

    private OnProgramHoverListener hoverListener;
    private Context context;

    public interface OnProgramHoverListener {
        void onProgramHover(EPGEntity program);
    }

    public ProgramsAdapter(Context context, List<EPGEntity> programs,  OnProgramHoverListener hoverListener) {
        this.context = context;
        // A null list becomes an empty one so getItemCount works before any data arrives.
        this.programs = programs != null ? programs : new ArrayList<>();
        this.hoverListener = hoverListener;
    }

    @NonNull
    @Override
    public ProgramViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Log.d("ProgramsAdapter", "onCreateViewHolder");
        View view = LayoutInflater.from(context).inflate(R.layout.item_program, parent, false);
        return new ProgramViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ProgramViewHolder holder, int position) {
        EPGEntity entity = programs.get(position);
        holder.tvProgramTitle.setText(entity.getTitle());

        // A new formatter is built on every bind; the strings must carry a numeric zone offset
        // after a space, and a mismatch throws ParseException, handled below.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.getDefault());
        try {
            Date startDate = format.parse(entity.getStart());
            Date stopDate = format.parse(entity.getStop());

            long programDurationInMinutes = TimeUnit.MILLISECONDS.toMinutes(stopDate.getTime() - startDate.getTime());

            // Configurer la largeur de l'élément de programme
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            // This 5-pixel-per-minute width is overwritten below by the layout params built from
            // 15-minute units.
            params.width = (int) (5 * programDurationInMinutes);
            holder.itemView.setLayoutParams(params);

            // Ajuster la largeur pour le premier programme si nécessaire
            if (position == 0 && EPGGuideActivity.currentDate != null) {
                // Only the first block is trimmed, by the minutes between its start and the
                // guide's current date; for example, a 50-minute program that started 20 minutes
                // earlier keeps 30.
                if (startDate.before(EPGGuideActivity.currentDate)) {
                    long adjustmentInMinutes = TimeUnit.MILLISECONDS.toMinutes(EPGGuideActivity.currentDate.getTime() - startDate.getTime());
                    programDurationInMinutes -= adjustmentInMinutes;
                }
            }

            // Convertir la largeur en pixels
            float width = (int) Math.ceil(programDurationInMinutes / 15.0) * WIDTH_PER_TIME_UNIT_DP * context.getResources().getDisplayMetrics().density;
            float height = 80 * context.getResources().getDisplayMetrics().density;

            // Configurer la largeur de l'élément de programme
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams((int) width, (int) height);
            // The block size comes from the values above: 30 minutes gives ceil(30/15)=2 units,
            // 200dp, 400px at density 2, while 31 minutes rounds up to 3 units; height stays 80dp.
            holder.itemView.setLayoutParams(layoutParams);
        } catch (ParseException e) {
            e.printStackTrace();
            // If either time fails to parse, the block falls back to content width at the same
            // 80dp height.
            float height = 80 * context.getResources().getDisplayMetrics().density;
            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) height));
        }

        // Ajouter un listener d'hover
        holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
            // Only gaining focus reports the entry; losing it does nothing.
            if (hasFocus) {
                hoverListener.onProgramHover(entity);
            }
        });
    }

    /**
     * Returns 0 minutes when either string fails to parse, which a caller cannot tell apart from a
     * zero-length program.
     */
    private long getDurationInMinutes(String start, String stop) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.getDefault());
        try {
            Date startDate = format.parse(start);
            Date stopDate = format.parse(stop);
            long diffInMillies = stopDate.getTime() - startDate.getTime();
            return TimeUnit.MILLISECONDS.toMinutes(diffInMillies);
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Same computation as getDurationInMinutes, but parse failures go to the error log and also
     * return 0.
     */
    private long getProgramDuration(String startTime, String stopTime) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.getDefault());
        try {
            Date startDate = format.parse(startTime);
            Date stopDate = format.parse(stopTime);
            long durationMillis = stopDate.getTime() - startDate.getTime();
            return TimeUnit.MILLISECONDS.toMinutes(durationMillis);
        } catch (ParseException e) {
            Log.e("ProgramsAdapter", "Erreur de parsing", e);
            return 0;
        }
    }

    @Override
    public int getItemCount() {
        return programs.size();
    }

    public static class ProgramViewHolder extends RecyclerView.ViewHolder {
        TextView tvProgramTitle;

        public ProgramViewHolder(@NonNull View itemView) {
            super(itemView);
            tvProgramTitle = itemView.findViewById(R.id.tvProgramTitle);
        }
    }

    public void updateData(List<EPGEntity> newProgramList) {
        Log.d("ProgramsAdapter", "Mise à jour des données");
        // The new list reference is kept as given and every row is rebound, since no diff is
        // computed.
        this.programs = newProgramList;
        notifyDataSetChanged();
        Log.d("ProgramsAdapter", "Data updated, new size: " + programs.size());
    }

}
