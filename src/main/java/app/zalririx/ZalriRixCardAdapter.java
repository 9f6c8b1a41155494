/*
 * Supplies the cards of one horizontal row. The enclosing ZalriRixSectionAdapter replaces cards
 * and sets sortOrder and sectionPosition before it calls notifyDataSetChanged. Every bind then
 * passes those values and the three shared listeners to ZalriRixCardHolder.bind. Stable ids come
 * from each card's identity key, which lets RecyclerView keep holders matched to cards across
 * refreshes.
 */
package app.zalririx;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.R;

import app.epg.FragmentResultForwarder;

import java.util.ArrayList;
import java.util.List;

public final class ZalriRixCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final Object sentinel = new Object();
    public final ArrayList<ChannelEntry> cards = new ArrayList<>();
    public final LookupOptions uiState;
    public final FragmentResultForwarder onClick;
    public final FragmentResultForwarder onLongClick;
    public final FragmentResultForwarder onFocus;

    /**
     * These defaults hold only until the row adapter binds this instance to a section.
     */
    public SectionSource sortOrder = SectionSource.ofSection(WaveCategory.LAST_ADDED);
    public int sectionPosition = RecyclerView.NO_POSITION;

    public ZalriRixCardAdapter(LookupOptions uiState, 
                      FragmentResultForwarder onClick, 
                      FragmentResultForwarder onLongClick, 
                      FragmentResultForwarder onFocus) {
        this.uiState = uiState;
        this.onClick = onClick;
        this.onLongClick = onLongClick;
        this.onFocus = onFocus;
        // Needs getItemId to give each card the same id on every refresh. Cards with equal keys
        // share one id.
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    @Override
    public long getItemId(int position) {
        if (position < 0 || position >= cards.size()) {
            return RecyclerView.NO_ID;
        }
        ChannelEntry card = cards.get(position);
        // Uses tmdbId when present. Otherwise type and title are joined with a colon, so a card
        // titled "Dune" gets the key "<type>:Dune", and that string's hashCode becomes the id.
        String key = card.tmdbId != null ? card.tmdbId : card.type + ":" + card.title;
        return key.hashCode();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_wave_card, parent, false);
        return new ZalriRixCardHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ZalriRixCardHolder cardHolder = (ZalriRixCardHolder) holder;
        ChannelEntry card = cards.get(position);
        cardHolder.bind(card, position, sortOrder, sectionPosition, uiState, 
                        onClick, onLongClick, onFocus);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        ZalriRixCardHolder cardHolder = (ZalriRixCardHolder) holder;
        ChannelEntry card = cards.get(position);
        cardHolder.bind(card, position, sortOrder, sectionPosition, uiState, 
                        onClick, onLongClick, onFocus);
    }

}
