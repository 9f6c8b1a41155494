/*
 * Holds one row: a title and a horizontal card list with its own ZalriRixCardAdapter, built once
 * in the constructor. ZalriRixSectionAdapter refills that list on every bind. scrollToPosition and
 * scrollToStart jump the card list without animation, through the sticky layout manager when
 * present, and then post a follow-up task to the list.
 */
package app.zalririx;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.utils.StickyLinearLayoutManager;

import app.dispatch2.DispatchRunnable;
import app.epg.FragmentResultForwarder;

public final class ZalriRixSectionHolder extends RecyclerView.ViewHolder {
    public final TextView title;
    public final RecyclerView itemsList;
    public final ZalriRixCardAdapter adapter;

    public ZalriRixSectionHolder(View itemView,
                        LookupOptions uiState,
                        FragmentResultForwarder cardClickListener,
                        FragmentResultForwarder cardLongClickListener,
                        FragmentResultForwarder cardFocusListener,
                        RecyclerView.RecycledViewPool cardRecycledViewPool) {
        super(itemView);
        this.title = itemView.findViewById(R.id.zalvoLinSectionTitle);
        this.itemsList = itemView.findViewById(R.id.rvZalriRixSectionItems);

        itemView.getContext();

        // Horizontal layout through StickyLinearLayoutManager, which the scroll methods below
        // check for.
        itemsList.setLayoutManager(new StickyLinearLayoutManager(androidx.recyclerview.widget.RecyclerView.HORIZONTAL));
        // The pool comes from the section adapter and is shared by all rows.
        itemsList.setRecycledViewPool(cardRecycledViewPool);
        itemsList.setItemAnimator(null);
        // Item animations are off, and the list's size is treated as independent of its contents,
        // so refreshing the cards does not trigger a new measure.
        itemsList.setHasFixedSize(true);

        adapter = new ZalriRixCardAdapter(
            uiState,
            cardClickListener,
            cardLongClickListener,
            cardFocusListener
        );
        itemsList.setAdapter(adapter);
    }

    public final void scrollToPosition(int position) {
        RecyclerView rv = itemsList;
        RecyclerView.Adapter<?> adapter = rv.getAdapter();
        // Nothing happens for an empty list.
        if (adapter == null || adapter.getItemCount() == 0) return;

        // Clamps the index into range. With 12 cards, a request for 20 becomes 11 and a request
        // for -3 becomes 0.
        int target = Math.max(0, Math.min(position,
            adapter.getItemCount() - 1));

        RecyclerView.LayoutManager lm = rv.getLayoutManager();
        // The sticky manager gets its own jump method; any other manager uses the standard
        // scrollToPosition.
        if (lm instanceof StickyLinearLayoutManager) {
            StickyLinearLayoutManager manager =
                (StickyLinearLayoutManager) lm;
            manager.scrollToPositionSticky(rv, target);
        } else {
            rv.scrollToPosition(target);
        }

        // Posted so it runs after the jump has been applied to the layout.
        rv.post(
            new androidx.media3.exoplayer.audio.b_2(ZalriRixSectionHolder.this, target, 21)
        );
    }

    public final void scrollToStart() {
        RecyclerView rv = itemsList;
        RecyclerView.Adapter<?> adapter = rv.getAdapter();
        if (adapter == null || adapter.getItemCount() == 0) return;

        RecyclerView.LayoutManager lm = rv.getLayoutManager();
        if (lm instanceof StickyLinearLayoutManager) {
            StickyLinearLayoutManager manager =
                (StickyLinearLayoutManager) lm;
            manager.scrollToPositionSticky(rv, 0);
        } else {
            rv.scrollToPosition(0);
        }

        // Posted, as in scrollToPosition, so it runs after the jump to the start.
        rv.post(
            new DispatchRunnable(ZalriRixSectionHolder.this, 12)
        );
    }
}
