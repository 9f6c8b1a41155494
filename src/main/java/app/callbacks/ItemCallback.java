package app.callbacks;

import android.view.View;

import app.epg.ItemEventListener;
import app.epg.SectionViewHolder;

/** Card events of a global search section row, handed on to the search screen's listener. */
public final class ItemCallback implements ItemEventListener {
    public final Object target;
    public final int kind;

    public ItemCallback(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onItemFocusChange(View view, Object item, boolean hasFocus) {
        SectionViewHolder holder = (SectionViewHolder) target;
        if (hasFocus && holder.state != null) {
            // The focused card is remembered per section so coming back restores it.
            int position = holder.recyclerView.getChildAdapterPosition(view);
            if (position >= 0) {
                holder.config.focusedIndexByType.put(holder.state.source, position);
            }
        }
        holder.config.dataSource.onItemFocusChange(view, item, hasFocus);
    }

    @Override
    public void onItemClick(View view, Object item) {
        ((SectionViewHolder) target).config.dataSource.onItemClick(view, item);
    }

    @Override
    public boolean onItemLongClick(View view, Object item) {
        return ((SectionViewHolder) target).config.dataSource.onItemLongClick(view, item);
    }
}
