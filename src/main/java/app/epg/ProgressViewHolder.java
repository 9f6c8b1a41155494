/*
 * Holds one row's title, label and progress bar. The label's selected state follows the row's
 * highlight or focus. The bar shows only for an ongoing program that asks for progress.
 */
package app.epg;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.program.ProgramWindow;

/**
 * Row holder with a title, a label that follows the selection and a progress bar.
 */
public final class ProgressViewHolder extends RecyclerView.ViewHolder {
    public ProgressBar progressBar;
    public TextView labelView;
    public TextView titleView;

    public ProgressViewHolder(final View view) {
        super(view);
    }

    public final void setHighlighted(final boolean highlighted) {
        this.itemView.setSelected(highlighted);
        // The label stays selected while the row still holds focus, even after the highlight is
        // cleared.
        final boolean b = highlighted || this.itemView.hasFocus();
        this.labelView.setSelected(b);
    }

    public final void bindProgress(final ProgramWindow programWindow) {
        final ProgressBar progressBar = this.progressBar;
        // A null window, one without showProgress, or one not ongoing hides the bar with GONE, so
        // it takes no space.
        if (programWindow != null && programWindow.showProgress && programWindow.isOngoing()) {
            progressBar.setProgress(programWindow.progress);
            progressBar.setVisibility(View.VISIBLE);
        }
        else {
            progressBar.setVisibility(View.GONE);
        }
    }
}
