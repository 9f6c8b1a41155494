/*
 * Holds the views of one EPG source row: the constructor looks up each child by id once, so the
 * adapter can fill the same fields again each time the row is reused for another source. There is
 * no other state or behaviour.
 */
package app.epg;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.R;

/**
 * One source row of the advanced EPG sources screen (ItemListAdapter kind 2).
 */
public final class EpgSourceViewHolder extends RecyclerView.ViewHolder {
    public final TextView priorityView;
    public final TextView statusView;
    public final TextView nameView;
    public final TextView urlView;
    public final TextView programCountView;
    public final View progressView;
    public final SwitchCompat enabledSwitch;
    public final View moveUpButton;
    public final View moveDownButton;
    public final View editButton;
    public final View deleteButton;

    /**
     * The view has to come from a layout that declares every one of these ids, because
     * findViewById returns null for an id it cannot find and that field would then stay null.
     */
    public EpgSourceViewHolder(View view) {
        super(view);
        priorityView = view.findViewById(R.id.tvEpgSourcePriority);
        statusView = view.findViewById(R.id.tvEpgSourceStatus);
        nameView = view.findViewById(R.id.tvEpgSourceName);
        urlView = view.findViewById(R.id.tvEpgSourceUrl);
        programCountView = view.findViewById(R.id.tvEpgSourceProgramCount);
        progressView = view.findViewById(R.id.pbEpgSourceProgramCount);
        enabledSwitch = view.findViewById(R.id.swEpgSourceEnabled);
        moveUpButton = view.findViewById(R.id.btnEpgSourceMoveUp);
        moveDownButton = view.findViewById(R.id.btnEpgSourceMoveDown);
        editButton = view.findViewById(R.id.btnEpgSourceEdit);
        deleteButton = view.findViewById(R.id.btnEpgSourceDelete);
    }
}
