/*
 * Lists recent search keywords as text rows, preceded by a clear-all row whenever showClearButton
 * is set, even if the keyword list is empty. Each keyword row gets its text, the activity's accent
 * colour through AppUtils, and click and long-click dispatchers carrying the keyword. The clear
 * row gets the accent and a click listener. keywords and activity have no defaults and are read by
 * getItemCount and onCreateViewHolder, so both must be assigned before the adapter is attached.
 * popupWindow is dismissed on detach, and by ActionTouchListener on a touch outside it.
 */
package app.history;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import com.albevo.wave_iptv.GlobalSearchActivity;
import com.albevo.wave_iptv.R;

import app.epg.ClickDispatcher2;
import app.epg.LongClickHandler;

import java.util.ArrayList;

/**
 * SearchKeywordsAdapter - Adaptateur pour la liste des mots-clés récents,
 * avec un bouton "Clear All" optionnel en tête de liste.
 */
public final class SearchKeywordsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_CLEAR = 0;
    private static final int VIEW_TYPE_KEYWORD = 1;

    /**
     * Plain strings; onBindViewHolder casts each entry to String.
     */
    public ArrayList keywords;
    public GlobalSearchActivity activity;
    public KeywordClickListener keywordClickListener;
    public SearchFilterCallback clearAllClickListener;
    public PopupWindow popupWindow;
    public boolean showClearButton;

    @Override
    public int getItemCount() {
        // Unlike the history adapter, the clear row counts even when keywords is empty. Example: 3
        // keywords with the flag set give 4 rows, and no keywords with the flag set give 1.
        int size = keywords.size();
        return showClearButton ? size + 1 : size;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0 && showClearButton) {
            return VIEW_TYPE_CLEAR;
        }
        return VIEW_TYPE_KEYWORD;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == VIEW_TYPE_CLEAR) {
            ClearKeywordsViewHolder clearHolder = (ClearKeywordsViewHolder) holder;
            AppUtils.applyAccent(clearHolder.itemView, AppUtils.resolveAccent(clearHolder.adapter.activity));
            clearHolder.itemView.setOnClickListener(new com.google.android.material.datepicker.l_2(clearHolder, 23));
        } else {
            KeywordViewHolder keywordHolder = (KeywordViewHolder) holder;
            // Position réelle dans la liste (sans le bouton "Clear")
            int index = showClearButton ? position - 1 : position;
            // Example: with the clear row shown, position 1 binds the first keyword.
            String keyword = (String) keywords.get(index);
            TextView keywordView = keywordHolder.keywordView;
            keywordView.setText(keyword);
            AppUtils.applyTextAccent(keywordView, AppUtils.resolveAccent(keywordHolder.adapter.activity), 3);
            keywordHolder.itemView.setOnClickListener(new ClickDispatcher2(keywordHolder, keyword, 20));
            keywordHolder.itemView.setOnLongClickListener(new LongClickHandler(keywordHolder, keyword, 13));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_CLEAR) {
            // Both row kinds inflate with the activity as context, so activity must be set before
            // the first row is created.
            View view = LayoutInflater.from(activity).inflate(R.layout.item_clear_keywords, parent, false);
            return new ClearKeywordsViewHolder(this, view);
        }
        View view = LayoutInflater.from(activity).inflate(R.layout.item_recent_keyword, parent, false);
        return new KeywordViewHolder(this, view);
    }

    // ─────────────────────────────────────────────────────────────
    // CALLBACKS
    // ─────────────────────────────────────────────────────────────

    public void setOnKeywordClickListener(KeywordClickListener listener) {
        this.keywordClickListener = listener;
    }

    public void setOnClearAllClickListener(SearchFilterCallback listener) {
        this.clearAllClickListener = listener;
    }

    // ─────────────────────────────────────────────────────────────
    // LIFECYCLE RECYCLERVIEW
    // ─────────────────────────────────────────────────────────────

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);

        // Only dismissed here; the field keeps its reference.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
