/*
 * Binds one avatar cell of PlaylistAdapter's grid; the shared selectedPosition lives on the
 * adapter, so a click in any holder rebinds the old selected cell and the new one.
 */
package profile;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.R;

import app.epg.PlaylistAdapter;

/**
 * One avatar of PlaylistAdapter's avatar grid: a click selects it (the adapter keeps the selected
 * position) and hands its drawable id to the adapter's AvatarCallback; focus shows as selected.
 */
public final class AvatarViewHolder extends RecyclerView.ViewHolder {
    public final PlaylistAdapter adapter;
    public final ImageView imageView;
    public final View selectionView;

    public AvatarViewHolder(PlaylistAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        this.imageView = itemView.findViewById(R.id.ivAvatarChoice);
        this.selectionView = itemView;
        itemView.setOnClickListener(v -> {
            // A click with no adapter position is ignored.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // items holds the drawable ids as Integers; the callback fires even when the same
            // avatar is clicked again.
            if (adapter.listener instanceof AvatarCallback) {
                ((AvatarCallback) adapter.listener).onSelected((Integer) adapter.items.get(position));
            }
            int previous = adapter.selectedPosition;
            if (previous != position) {
                adapter.selectedPosition = position;
                // Example: with 2 selected, a click on 5 rebinds rows 2 and 5; from -1 (none
                // selected), only row 5 rebinds.
                if (previous != -1) {
                    adapter.notifyItemChanged(previous);
                }
                adapter.notifyItemChanged(position);
            }
        });
        itemView.setOnFocusChangeListener((v, hasFocus) -> v.setSelected(hasFocus));
    }
}
