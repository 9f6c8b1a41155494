package obrafen.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.epg.ItemListAdapter;

import com.albevo.wave_iptv.R;

/**
 * One known EPG source of the source editor (ItemListAdapter kind 4). Its playlist names show as a
 * horizontal chip list with its own chip adapter, refilled on every bind.
 */
public final class ExistingSourceOptionViewHolder extends RecyclerView.ViewHolder {
    public final TextView titleView;
    public final TextView nameView;
    public final TextView sourcesCountView;
    public final TextView playlistsView;
    public final RecyclerView chipList;
    public final ItemListAdapter chipAdapter;
    public final View selectedMark;

    public ExistingSourceOptionViewHolder(View view) {
        super(view);
        titleView = view.findViewById(R.id.tvExistingSourceTitle);
        nameView = view.findViewById(R.id.tvExistingSourceUrl);
        sourcesCountView = view.findViewById(R.id.tvExistingSourceSources);
        playlistsView = view.findViewById(R.id.tvExistingSourcePlaylists);
        chipList = view.findViewById(R.id.rvExistingSourcePlaylists);
        selectedMark = view.findViewById(R.id.ivExistingSourceSelected);
        chipAdapter = new ItemListAdapter();
        chipList.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false));
        chipList.setAdapter(chipAdapter);
    }
}
