/*
 * Reacts to children attaching to and detaching from a section's horizontal item list, moving
 * focus onto a child once it appears. On attach it checks three cases in order: a pending section
 * focus with a token, a pending horizontal index, and restoring the last focused child while the
 * list already has focus. Only the first matching case runs. Focus requests are posted, so they
 * run after this callback returns, and detached children give up their focus.
 */
package com.albevo.wave_iptv;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

class GroupedMediaAdapterSectionViewHolderClosure implements RecyclerView.OnChildAttachStateChangeListener {
    final GroupedMediaAdapter.SectionViewHolder sectionViewHolder;
    final GroupedMediaAdapter adapter;

    public GroupedMediaAdapterSectionViewHolderClosure(GroupedMediaAdapter.SectionViewHolder sectionViewHolder, GroupedMediaAdapter adapter) {
        this.sectionViewHolder = sectionViewHolder;
        this.adapter = adapter;
    }

    @Override
    public void onChildViewAttachedToWindow(@NonNull View view) {
        // Position of the child in the horizontal list's adapter, or NO_POSITION when the view is
        // not tied to a bound item.
        int childPosition = GroupedMediaAdapter.SectionViewHolder.getItemsRecyclerView(sectionViewHolder).getChildAdapterPosition(view);

        if (childPosition == RecyclerView.NO_POSITION) return;

        // Runs for every attached child with a valid position, before any of the focus checks.
        GroupedMediaAdapter.SectionViewHolder.releaseHorizontalNavigationIfMatched(sectionViewHolder, childPosition);

        // A token of -1 means no section focus is pending. Otherwise the child at the pending
        // index takes focus through the token path.
        if (GroupedMediaAdapter.SectionViewHolder.getPendingSectionFocusToken(sectionViewHolder) != -1 && childPosition == GroupedMediaAdapter.SectionViewHolder.getPendingSectionFocusIndex(sectionViewHolder)) {
            GroupedMediaAdapter.SectionViewHolder.getItemsRecyclerView(sectionViewHolder).post(
                () -> focusPendingSectionChild(childPosition)
            );
        } else if (GroupedMediaAdapter.SectionViewHolder.getPendingHorizontalIndex(sectionViewHolder) != RecyclerView.NO_POSITION && childPosition == GroupedMediaAdapter.SectionViewHolder.getPendingHorizontalIndex(sectionViewHolder)) {
            // Used only when no token case matched. The child is focused without a token once it
            // reaches the pending horizontal index.
            GroupedMediaAdapter.SectionViewHolder.getItemsRecyclerView(sectionViewHolder).post(
                () -> focusChildWithoutToken(childPosition)
            );
        } else if (GroupedMediaAdapter.SectionViewHolder.getItemsRecyclerView(sectionViewHolder).hasFocus()) {
            // Restores focus only when the list already holds focus, this child is the last
            // focused one, and it does not have focus yet.
            if (childPosition == GroupedMediaAdapter.SectionViewHolder.getLastFocusedChildPosition(sectionViewHolder) && !view.hasFocus()) {
                view.post(
                    () -> view.requestFocus()
                );
            }
        }
    }

    @Override
    public void onChildViewDetachedFromWindow(@NonNull View view) {
        if (view.hasFocus()) {
            // Focus does not stay on a child that has left the window.
            view.clearFocus();
        }
    }

    /**
     * Focuses the child once it is attached, using the pending section focus token.
     *
     * @param childPosition adapter position exposed by the horizontal list
     */
    private void focusPendingSectionChild(int childPosition) {
        // The token is read when the posted task runs, not at attach time, so the latest pending
        // token is used.
        GroupedMediaAdapter.SectionViewHolder.focusItemAtPosition(sectionViewHolder, childPosition, GroupedMediaAdapter.SectionViewHolder.getPendingSectionFocusToken(sectionViewHolder));
    }

    /**
     * Focuses the pending horizontal child without a section focus token.
     *
     * @param childPosition adapter position exposed by the horizontal list
     */
    private void focusChildWithoutToken(int childPosition) {
        // Passes -1, the same value the attach check treats as no pending section focus.
        GroupedMediaAdapter.SectionViewHolder.focusItemAtPosition(sectionViewHolder, childPosition, -1);
    }
}
