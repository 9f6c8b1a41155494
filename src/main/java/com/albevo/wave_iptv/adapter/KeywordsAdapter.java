/*
 * Shows a list of keyword strings in a RecyclerView, optionally headed by one clear-all row, and
 * reports taps through two callback interfaces. The showDeleteButton flag shifts every keyword
 * down by one position, so getItemCount, getItemViewType and onBindViewHolder must agree on that
 * offset. A long press on a keyword opens a popup held in a shared field, and tapping that popup
 * deletes the keyword from PreferencesManager storage and from the local list. Clearing all
 * keywords is left to the registered listener.
 */
package com.albevo.wave_iptv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.utils.PreferencesManager;

import java.util.ArrayList;
import java.util.List;

public class KeywordsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    
    /**
     * View type codes; the clear-all type is returned only for position 0, and only while the
     * clear-all row is shown.
     */
    private static final int TYPE_KEYWORD = 1;
    private static final int TYPE_CLEAR_ALL = 0;
    
    private Context context;
    /**
     * Index i in this list is shown at adapter position i + 1 while the clear-all row is shown,
     * and at position i otherwise.
     */
    private List<String> keywords = new ArrayList<>();
    private OnKeywordClickListener keywordClickListener;
    private OnClearAllClickListener clearAllClickListener;
    
    public KeywordsAdapter(Context context) {
        this.context = context;
    }
    
    public void setKeywords(List<String> keywords) {
        // Copies the input, so later removals edit this adapter's list and not the caller's, then
        // redraws every row.
        this.keywords = new ArrayList<>(keywords);
        notifyDataSetChanged();
    }
    
    public void setOnKeywordClickListener(OnKeywordClickListener listener) {
        this.keywordClickListener = listener;
    }
    
    public void setOnClearAllClickListener(OnClearAllClickListener listener) {
        this.clearAllClickListener = listener;
    }
    
    @Override
    public int getItemViewType(int position) {
        if (position == 0 && showDeleteButton) {
            return TYPE_CLEAR_ALL;
        }
        return TYPE_KEYWORD;
    }
    
    @Override
    public int getItemCount() {
        // Example: three keywords with the clear-all row shown give four rows, positions 0 to 3.
        return keywords.size() + (showDeleteButton ? 1 : 0); // +1 for clear all button
    }
    
    /**
     * Defaults to showing the clear-all row; changing it shifts every keyword's position, which is
     * why the setter refreshes the whole list.
     */
    private boolean showDeleteButton = true;
    
    public void setShowDeleteButton(boolean show) {
        this.showDeleteButton = show;
        notifyDataSetChanged();
    }
    
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_CLEAR_ALL) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_clear_keywords, parent, false);
            return new ClearAllViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_recent_keyword, parent, false);
            return new KeywordViewHolder(view);
        }
    }
    
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // With the clear-all row shown, position 2 maps to keywords index 1; the subtraction holds
        // only because TYPE_CLEAR_ALL is returned for position 0 alone.
        if (holder.getItemViewType() == TYPE_CLEAR_ALL) {
            ((ClearAllViewHolder) holder).bindClearAllButton();
        } else {
            // Adjust the position for the keyword list when showDeleteButton is true
            int keywordPosition = showDeleteButton ? position - 1 : position;
            ((KeywordViewHolder) holder).bindKeyword(keywords.get(keywordPosition));
        }
    }
    
    public interface OnKeywordClickListener {
        void onKeywordClick(String keyword);
    }
    
    public interface OnClearAllClickListener {
        void onClearAllClick();
    }
    
    /**
     * At most one delete popup is kept here; showDeleteTooltip replaces it, and detaching the
     * adapter dismisses it.
     */
    private PopupWindow deleteTooltip;

    public class KeywordViewHolder extends RecyclerView.ViewHolder {
        private TextView tvKeyword;
        
        public KeywordViewHolder(@NonNull View itemView) {
            super(itemView);
            tvKeyword = itemView.findViewById(R.id.tvKeyword);
            
            // Add focus change listener to handle focus state
            itemView.setOnFocusChangeListener((v, hasFocus) -> {
                // A focused row grows by 10 percent over 200 ms, rises from elevation 4 to 8 and
                // switches its text to the accent color; losing focus reverses all three.
                float scale = hasFocus ? 1.1f : 1.0f;
                v.animate()
                        .scaleX(scale)
                        .scaleY(scale)
                        .setDuration(200)
                        .start();
                
                // Update elevation and text color based on focus
                if (hasFocus) {
                    v.setElevation(8f);
                    tvKeyword.setTextColor(context.getResources().getColor(R.color.colorAccent));
                } else {
                    v.setElevation(4f);
                    tvKeyword.setTextColor(context.getResources().getColor(R.color.text_primary));
                }
            });
        }
        
        public void bindKeyword(String keyword) {
            tvKeyword.setText(keyword);
            // Listeners are set again on each bind because holders are reused for other keywords;
            // the lambdas capture this keyword string, not a position.
            itemView.setOnClickListener(v -> handleClick(keyword, v));
            itemView.setOnLongClickListener(v -> handleLongClick(keyword, v));
        }

        private void handleClick(String keyword, View v) {
            if (keywordClickListener != null) {
                keywordClickListener.onKeywordClick(keyword);
            }
        }

        private boolean handleLongClick(String keyword, View v) {
            // Returning true consumes the long press, so the click listener does not also fire.
            showDeleteTooltip(v, keyword);
            return true;
        }
    }
    
    /**
     * Opens a popup 10 pixels below the pressed row; a tap anywhere on the popup view deletes the
     * keyword it was opened for.
     */
    private void showDeleteTooltip(View anchorView, String keyword) {
        // Dismiss any existing tooltip
        if (deleteTooltip != null && deleteTooltip.isShowing()) {
            // Dismissed first so a second long press does not leave the earlier popup on screen.
            deleteTooltip.dismiss();
        }
        
        // Get the inflater
        LayoutInflater inflater = LayoutInflater.from(context);
        
        // Inflate the popup layout
        View popupView = inflater.inflate(R.layout.keyword_delete_tooltip, null);
        
        // Create the popup window
        deleteTooltip = new PopupWindow(
                popupView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true
        );
        
        // Make the popup focusable and touchable
        deleteTooltip.setFocusable(true);
        deleteTooltip.setTouchable(true);
        
        // Handle delete button click
        popupView.setOnClickListener(v -> removeKeywordAndDismiss(keyword, v));
        
        // Handle touching outside to dismiss
        popupView.setOnTouchListener((v, event) -> {
            // Outside touches close the popup; other events return false so they go on to the
            // popup view's click listener.
            if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                deleteTooltip.dismiss();
                return true;
            }
            return false;
        });
        
        // Show the popup
        deleteTooltip.showAsDropDown(anchorView, 0, 10);
        
        // Request focus to ensure it's interactive
        popupView.requestFocus();
    }
    
    private void removeKeywordAndDismiss(String keyword, View view) {
        // Removes the keyword from stored preferences and from this adapter's list, so its row goes.
        PreferencesManager.getInstance(context).removeKeyword(keyword);
        // List.remove drops only the first equal string, so other copies of a duplicated keyword
        // stay in the list.
        keywords.remove(keyword);
        notifyDataSetChanged();
        deleteTooltip.dismiss();
    }
    
    /**
     * Header row that only forwards taps; it does not empty the keyword list, so the rows change
     * only if the listener later calls setKeywords.
     */
    public class ClearAllViewHolder extends RecyclerView.ViewHolder {
        
        public ClearAllViewHolder(@NonNull View itemView) {
            super(itemView);
            
            // Add focus change listener
            itemView.setOnFocusChangeListener((v, hasFocus) -> handleFocusChange(v, hasFocus));
        }
        
        public void bindClearAllButton() {
            itemView.setOnClickListener(v -> handleClearAllClick(v));
        }
        
        private void handleClearAllClick(View v) {
            if (clearAllClickListener != null) {
                clearAllClickListener.onClearAllClick();
            }
        }
        
        private void handleFocusChange(View v, boolean hasFocus) {
            float scale = hasFocus ? 1.1f : 1.0f;
            v.animate()
                    .scaleX(scale)
                    .scaleY(scale)
                    .setDuration(200)
                    .start();
            
            // Unlike keyword rows, focus here swaps the background: the focus_border drawable when
            // focused, and resource 0, which clears the background, when not.
            if (hasFocus) {
                // When focused, show a highlight border
                v.setBackgroundResource(R.drawable.focus_border);
                v.setElevation(8f);
            } else {
                // When not focused, remove the highlight border
                v.setBackgroundResource(0);
                v.setElevation(4f);
            }
        }
    }
    
    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        // Dismissing here stops the popup from staying on screen after the list it belongs to is
        // gone.
        super.onDetachedFromRecyclerView(recyclerView);
        // Clean up popup when adapter is detached
        if (deleteTooltip != null && deleteTooltip.isShowing()) {
            deleteTooltip.dismiss();
        }
    }
}
