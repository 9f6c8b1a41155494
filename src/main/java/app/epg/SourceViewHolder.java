/*
 * Holds the views of one source row in a RecyclerView list. Each view is looked up by id once,
 * when the holder is created, so binding a row does not repeat those lookups. The fields expose
 * the row's texts, enable switch, progress view and the buttons for moving, editing and deleting
 * the source.
 */
package app.epg;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.R;

public final class SourceViewHolder extends RecyclerView.ViewHolder {
    public final ImageButton deleteButton;
    public final ImageButton editButton;
    public final SwitchCompat enabledSwitch;
    public final TextView labelText;
    public final ImageButton moveDownButton;
    public final ImageButton moveUpButton;
    public final TextView priorityText;
    /**
     * Kept as a plain View, so any view type declared in the layout fits this field.
     */
    public final View programCountProgress;
    public final TextView programCountText;
    public final TextView statusText;
    public final TextView urlText;

    /**
     * Each cast assumes the layout declares that widget type. A different type throws
     * ClassCastException, and a missing id yields null.
     */
    public SourceViewHolder(View view) {
        super(view);
        this.priorityText = (TextView) view.findViewById(R.id.tvSourcePriority);
        this.statusText = (TextView) view.findViewById(R.id.tvSourceStatus);
        this.programCountText = (TextView) view.findViewById(R.id.tvSourceProgramCount);
        this.urlText = (TextView) view.findViewById(R.id.tvSourceUrl);
        this.labelText = (TextView) view.findViewById(R.id.tvSourceLabel);
        this.programCountProgress = view.findViewById(R.id.pbSourceProgramCount);
        this.enabledSwitch = (SwitchCompat) view.findViewById(R.id.switchSourceEnabled);
        this.moveUpButton = (ImageButton) view.findViewById(R.id.btnMoveUp);
        this.moveDownButton = (ImageButton) view.findViewById(R.id.btnMoveDown);
        this.editButton = (ImageButton) view.findViewById(R.id.btnEditSource);
        this.deleteButton = (ImageButton) view.findViewById(R.id.btnDeleteSource);
    }
}
