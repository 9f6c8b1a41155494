/*
 * Holds the views of one proposal row. They are looked up once when the holder is built, so
 * binding code can set text and button listeners without repeating findViewById. The row shows the
 * channel name, confidence, current and suggested values, a source chip and a reason, with manual
 * and accept buttons.
 */
package app.epg;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.R;

public final class ProposalViewHolder extends RecyclerView.ViewHolder {
    public final Button acceptButton;
    public final TextView channelNameView;
    public final TextView confidenceView;
    public final TextView currentView;
    public final Button manualButton;
    public final TextView reasonView;
    public final TextView sourceChipView;
    public final TextView suggestedView;

    /**
     * Every view is resolved from itemView by id; a layout without one of these ids leaves that
     * field null.
     */
    public ProposalViewHolder(final View itemView) {
        super(itemView);
        channelNameView = itemView.findViewById(R.id.tvProposalChannelName);
        confidenceView = itemView.findViewById(R.id.tvProposalConfidence);
        currentView = itemView.findViewById(R.id.tvProposalCurrent);
        suggestedView = itemView.findViewById(R.id.tvProposalSuggested);
        sourceChipView = itemView.findViewById(R.id.tvProposalSourceChip);
        reasonView = itemView.findViewById(R.id.tvProposalReason);
        manualButton = itemView.findViewById(R.id.btnProposalManual);
        acceptButton = itemView.findViewById(R.id.btnProposalAccept);
    }
}
