/*
 * Each row's label and id come from labelAt and idAt, which cast the raw item by kind. Binding
 * compares idAt with selectedId to set the selected state. It also attaches a click listener that
 * reads the row's position only when clicked. For example, with kind 0 a TimedLabel whose
 * timestamp is 42 is marked when selectedId is 42.
 */
package app.epg;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import java.util.List;

/**
 * Rows of a "choose a playlist" dialog. kind 0 lists {@link TimedLabel} choices (label, playlist
 * id in timestamp), kind 1 lists {@link PlaylistEntity}s. The row whose playlist id equals
 * selectedId is marked selected; a click hands the chosen row to the listener.
 */
public final class PlaylistChoiceAdapter extends RecyclerView.Adapter<PlaylistChoiceAdapter.Holder> {

    /** Receives the row the user picked. */
    public interface OnChoiceListener {
        void onChoice(int position, Object item);
    }

    /**
     * Elements must match kind, or the casts throw ClassCastException: TimedLabel for kind 0,
     * PlaylistEntity for any other kind. A null list shows no rows.
     */
    public final List items;
    public final long selectedId;
    public final OnChoiceListener listener;
    public final int kind;

    public PlaylistChoiceAdapter(List items, long selectedId, OnChoiceListener listener, int kind) {
        this.items = items;
        this.selectedId = selectedId;
        this.listener = listener;
        this.kind = kind;
    }

    public static final class Holder extends RecyclerView.ViewHolder {
        public final TextView name;

        public Holder(View view) {
            super(view);
            name = view.findViewById(R.id.tvPlaylistName);
        }
    }

    /** The playlist id of a row. */
    public long idAt(int position) {
        Object item = items.get(position);
        return kind == 0 ? ((TimedLabel) item).timestamp : ((PlaylistEntity) item).getPlaylistId();
    }

    private String labelAt(View view, int position) {
        Object item = items.get(position);
        if (kind == 0) {
            return ((TimedLabel) item).label;
        }
        PlaylistEntity playlist = (PlaylistEntity) item;
        String name = playlist.getName();
        // A name of "  News " is shown as "News"; a null or blank name falls back to the default
        // string formatted with the playlist id.
        return name != null && !name.trim().isEmpty() ? name.trim()
                : view.getContext().getString(R.string.text_playlist_default, playlist.getPlaylistId());
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_multiple_playlist_selection, parent, false);
        view.setFocusable(true);
        view.setClickable(true);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.name.setText(labelAt(holder.itemView, position));
        // Selected state is set on every bind because recycled holders keep the state of their
        // previous row.
        holder.itemView.setSelected(idAt(position) == selectedId);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at click time; NO_POSITION, as for a row being removed, skips
            // the callback.
            int pos = holder.getBindingAdapterPosition();
            if (pos != RecyclerView.NO_POSITION && listener != null) {
                listener.onChoice(pos, items.get(pos));
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
