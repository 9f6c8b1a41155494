package app.epg;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.R;

/**
 * ViewHolder for the "Clear History" item.
 */
public final class ClearHistoryViewHolder extends RecyclerView.ViewHolder {
    public final TextView historyText;
  public final View historyContent;

    public ClearHistoryViewHolder(View view) {
super(view);
        historyText = (TextView) view.findViewById(R.id.clearHistoryText);
        historyContent = view.findViewById(R.id.clearHistoryContent);
        
        // Let the content follow the parent's state (selected/focused)
        if (historyContent != null) {
            // The inner content copies the root's selected and focused state, so its state
            // drawables follow the item even though it never takes focus itself.
            historyContent.setDuplicateParentStateEnabled(true);
        }
    }
}
