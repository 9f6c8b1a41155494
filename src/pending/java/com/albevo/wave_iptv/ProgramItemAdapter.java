/*
 * Shows a list of EPGEntity programs in a RecyclerView, one ProgramItemView per row built in code
 * from the stored context. On each bind the row's view gets its program and a click handler that
 * forwards that program to the listener given at construction.
 */
package com.albevo.wave_iptv;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class ProgramItemAdapter extends RecyclerView.Adapter<ProgramItemAdapter.ProgramItemViewHolder> {

   /**
    * Held by reference and not copied, so later changes to this list appear only after the adapter
    * is notified.
    */
   private List<EPGEntity> programs;
   private ProgramGuideFragment.OnProgramClickListener onProgramClickListener;
   private Context context;

   public ProgramItemAdapter(Context context, List<EPGEntity> programs, ProgramGuideFragment.OnProgramClickListener onProgramClickListener) {
      this.context = context;
      this.programs = programs;
      this.onProgramClickListener = onProgramClickListener;
   }

   @Override
   public ProgramItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // viewType is ignored because every row uses the same view type.
      ProgramItemView programItemView = new ProgramItemView(this.context);
      return new ProgramItemViewHolder(programItemView);
   }

   @Override
   public void onBindViewHolder(ProgramItemViewHolder holder, int position) {
      EPGEntity program = programs.get(position);
      holder.bind(program);
   }

   @Override
   public int getItemCount() {
      return programs.size();
   }

   public class ProgramItemViewHolder extends RecyclerView.ViewHolder {
      private ProgramItemView programItemView;

      public ProgramItemViewHolder(ProgramItemView programItemView) {
         super(programItemView);
         this.programItemView = programItemView;
      }

      public void bind(final EPGEntity program) {
         programItemView.setProgram(program);
         // The click handler is replaced on each bind, so a recycled view reports the program it
         // now shows, not one it showed before.
         programItemView.setOnClickListener(v -> notifyProgramClicked(program, v));
      }

      private void notifyProgramClicked(EPGEntity program, View v) {
         // With no listener, clicks do nothing; the clicked view is passed in but not used.
         if (onProgramClickListener != null) {
            onProgramClickListener.onProgramClicked(program);
         }
      }
   }
}
