/*
 * Holds the views of one channel-history row in a RecyclerView. The views are looked up once in
 * the constructor so binding code can reuse them. Focus cannot move into the row's children:
 * descendants are blocked and both text views are made non-focusable. The content view copies the
 * row's pressed and focused state. Each holder also keeps its own time formatter and a small
 * scratch buffer for building text.
 */
package app.epg;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.R;

import app.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

public final class ChannelHistoryViewHolder extends RecyclerView.ViewHolder {
    public final View contentView;
    public final TextView channelNameView;
    public final TextView programTitleView;
    public final TextView programTimeView;
    public final ProgressBar progressBar;
    public final ImageView logoView;
    /**
     * Built from the app's time pattern and the default locale when the holder is created, so a
     * later pattern or locale change only reaches new holders.
     */
    public final SimpleDateFormat timeFormat;
    /**
     * Scratch buffer with an initial capacity of 16 characters, kept per holder.
     */
    public final StringBuilder builder = new StringBuilder(16);

    public ChannelHistoryViewHolder(View view) {
        super(view);
        this.logoView = (ImageView) view.findViewById(R.id.channelLogo);
        this.channelNameView = (TextView) view.findViewById(R.id.channelName);
        this.programTitleView = (TextView) view.findViewById(R.id.programTitle);
        this.programTimeView = (TextView) view.findViewById(R.id.programTime);
        this.progressBar = (ProgressBar) view.findViewById(R.id.programProgress);
        this.contentView = view.findViewById(R.id.historyItemContent);
        View view2 = this.contentView;
        if (view2 != null) {
            // Lets the content view draw the row's focused or pressed look while focus stays on
            // the row view itself.
            view2.setDuplicateParentStateEnabled(true);
        }
        if (view instanceof ViewGroup) {
            ((ViewGroup) view).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        }
        // The layout must contain channelName and programTitle, or these calls throw
        // NullPointerException; only the content view is optional.
        this.channelNameView.setFocusable(false);
        this.channelNameView.setFocusableInTouchMode(false);
        this.programTitleView.setFocusable(false);
        this.programTitleView.setFocusableInTouchMode(false);
        this.timeFormat = new SimpleDateFormat(AppUtils.getTimeFormatPattern(view.getContext()), Locale.getDefault());
    }
}
