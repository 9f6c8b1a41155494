package app.core;

import android.view.View;

import app.history.FilmsHistoryAdapter;

/**
 * Focus listener of a history card (FilmsHistoryAdapter, kind 3): the title scrolls while the
 * card has focus, and the adapter's focus callback hears of the change with the card's position.
 */
public final class FocusChangeDispatcher implements View.OnFocusChangeListener {
    public final FilmsHistoryAdapter adapter;
    public final FilmsHistoryAdapter.ChannelViewHolder holder;
    public final Object item;
    public final int kind;

    public FocusChangeDispatcher(FilmsHistoryAdapter adapter, FilmsHistoryAdapter.ChannelViewHolder holder, Object item, int kind) {
        this.adapter = adapter;
        this.holder = holder;
        this.item = item;
        this.kind = kind;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (holder.nameView != null) {
            holder.nameView.setSelected(hasFocus);
        }
        if (adapter.focusChangeListener != null) {
            adapter.focusChangeListener.onItemFocusChanged(holder.getBindingAdapterPosition(), view, hasFocus);
        }
    }
}
