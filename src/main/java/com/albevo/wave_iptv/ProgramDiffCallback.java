/*
 * Computes the changes between an old and a new list of TVProgram for RecyclerView's DiffUtil.
 * DiffUtil first pairs entries by id, then checks each pair's shown fields, so only changed rows
 * are rebound.
 */
package com.albevo.wave_iptv;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;
import java.util.Objects;

public class ProgramDiffCallback extends DiffUtil.Callback {
    private final List<TVProgram> oldList;
    private final List<TVProgram> newList;

    public ProgramDiffCallback(List<TVProgram> oldList, List<TVProgram> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        return oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // A program counts as the same item when its id matches, even if its title or times
        // changed; those pairs then go to areContentsTheSame.
        return oldList.get(oldItemPosition).getId().equals(newList.get(newItemPosition).getId());
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // Objects.equals lets two null descriptions count as equal, and the current flag and
        // progress are compared so a program whose progress moved is redrawn.
        TVProgram oldProgram = oldList.get(oldItemPosition);
        TVProgram newProgram = newList.get(newItemPosition);

        // Compare relevant fields
        return oldProgram.getTitle().equals(newProgram.getTitle()) &&
               oldProgram.getStartUtcMillis() == newProgram.getStartUtcMillis() &&
               oldProgram.getEndUtcMillis() == newProgram.getEndUtcMillis() &&
               Objects.equals(oldProgram.getDescription(), newProgram.getDescription()) &&
               oldProgram.isCurrentProgram() == newProgram.isCurrentProgram() &&
               oldProgram.getProgressPercentage() == newProgram.getProgressPercentage();
    }
}
