/*
 * Feeds the vertical list of rows: each ZalriRixSection becomes one row holder whose nested card
 * list is refilled on every bind. onBindViewHolder resolves the row title, then copies the
 * section's order, position and cards into the holder's ZalriRixCardAdapter and refreshes it. All
 * rows share one RecycledViewPool, so card views can move between rows. scrollSectionTo scrolls a
 * row's card list; if the row is not bound yet, it first brings the row into view and then polls
 * with ScrollRetryRunnable.
 */
package app.zalririx;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.utils.recyclerview.TopSnappingLinearLayoutManager;

import app.epg.FragmentResultForwarder;

import java.util.ArrayList;

public final class ZalriRixSectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Row order equals list order. This class only reads the list, so any change must be followed
     * by a notify call.
     */
    public final ArrayList<ZalriRixSection> sections = new ArrayList<>();
    public final LookupOptions uiState;
    public final FragmentResultForwarder onClick;
    public final FragmentResultForwarder onLongClick;
    public final FragmentResultForwarder onFocus;
    /**
     * Given to every row's card list, so card views from one row can be reused by another.
     */
    public final RecyclerView.RecycledViewPool pool = new RecyclerView.RecycledViewPool();

    public ZalriRixSectionAdapter(LookupOptions uiState, 
                         FragmentResultForwarder onClick, 
                         FragmentResultForwarder onLongClick, 
                         FragmentResultForwarder onFocus) {
        this.uiState = uiState;
        this.onClick = onClick;
        this.onLongClick = onLongClick;
        this.onFocus = onFocus;
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        return sections.size();
    }

    @Override
    public long getItemId(int position) {
        if (position < 0 || position >= sections.size()) {
            return RecyclerView.NO_ID;
        }
        ZalriRixSection section = sections.get(position);
        // Ids follow the section's order key, so a row keeps its id when rows are reordered.
        // Sections with equal keys share one id.
        String key = section.order.getKey();
        return key.hashCode();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ZalriRixSectionHolder sectionHolder = (ZalriRixSectionHolder) holder;
        ZalriRixSection section = sections.get(position);

        Context context = sectionHolder.itemView.getContext();
        int titleRes;
        String customTitle = section.title;
        // A non-empty custom title wins. The -1 is never looked up, because the title text then
        // comes from customTitle.
        if (!TextUtils.isEmpty(customTitle)) {
            titleRes = -1;
        } else if (section.order.section == null) {
            titleRes = R.string.custom_groups_header_title;
        } else {
            switch (section.order.section) {
                case LAST_ADDED:
                    titleRes = R.string.ui_my_wave_last_added;
                    break;
                case RECENT_RELEASES:
                    titleRes = R.string.ui_my_wave_recent_releases;
                    break;
                case TRENDING:
                    titleRes = R.string.ui_my_wave_trending;
                    break;
                case POPULAR:
                    titleRes = R.string.ui_my_wave_popular;
                    break;
                case TOP_RATED:
                    titleRes = R.string.ui_my_wave_top_rated;
                    break;
                case UPCOMING:
                    titleRes = R.string.ui_my_wave_upcoming;
                    break;
                default:
                    titleRes = R.string.ui_my_wave_upcoming;
                    break;
            }
        }

        String titleText = !TextUtils.isEmpty(customTitle)
                ? customTitle
                : context.getString(titleRes);
        sectionHolder.title.setText(titleText);

        ZalriRixCardAdapter adapter = sectionHolder.adapter;
        // Read from the holder at bind time. It can be NO_POSITION if the row is not attached to
        // an adapter position.
        int sectionPosition = sectionHolder.getBindingAdapterPosition();
        adapter.sortOrder = section.order;
        adapter.sectionPosition = sectionPosition;
        // The cards are copied into the inner adapter's own list, so later changes to
        // section.cards do not reach it without a rebind.
        adapter.cards.clear();
        adapter.cards.addAll(section.cards);
        // The whole row is refreshed; stable ids let the inner list keep matching holders to
        // cards.
        adapter.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_wave_section, parent, false);
        return new ZalriRixSectionHolder(view, uiState, onClick, onLongClick, onFocus, pool);
    }

    /**
     * Scrolls the card list of row sectionPosition to card scrollPosition. An out-of-range row
     * index is ignored.
     */
    public final void scrollSectionTo(RecyclerView recyclerView,
                         int sectionPosition,
                         int scrollPosition) {
        if (sectionPosition < 0 || sectionPosition >= sections.size()) {
            return;
        }

        RecyclerView.ViewHolder scrolled =
            recyclerView.findViewHolderForAdapterPosition(sectionPosition);
        // The row is already bound, so its card list can be scrolled directly.
        if (scrolled instanceof ZalriRixSectionHolder) {
            ((ZalriRixSectionHolder) scrolled)
                .scrollToPosition(scrollPosition);
        } else {
            RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
            if (lm instanceof TopSnappingLinearLayoutManager) {
                TopSnappingLinearLayoutManager topSnap =
                    (TopSnappingLinearLayoutManager) lm;
                // Brings the row to the top with offset 0, so its holder can be created on the
                // next layout pass.
                topSnap.scrollToPositionTopSnapped(
                    recyclerView,
                    sectionPosition,
                    0
                );
            } else {
                recyclerView.scrollToPosition(
                    sectionPosition
                );
            }
            // The offset is never null here, so the retry always scrolls to the given card rather
            // than to the start.
            Integer offset = scrollPosition;
            int[] attempts = {0};
            recyclerView.post(
                new ScrollRetryRunnable(recyclerView, sectionPosition, offset, attempts)
            );
        }
    }

}
