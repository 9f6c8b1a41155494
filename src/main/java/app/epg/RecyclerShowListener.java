/*
 * Dialog show listener that, once the dialog appears, posts a ScrollFocusRunnable onto the
 * recycler view with the stored positions array. Posting defers the scroll and focus work until
 * the view's message queue runs it, after this callback has returned. Variant 0 becomes runnable
 * mode 0, and any other variant becomes mode 1.
 */
package app.epg;

import android.content.DialogInterface;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

public final class RecyclerShowListener implements DialogInterface.OnShowListener {
    public final int[] positions;
    public final int variant;
    public final RecyclerView recyclerView;

    public RecyclerShowListener(int i, RecyclerView recyclerView, int[] iArr) {
        this.variant = i;
        this.recyclerView = recyclerView;
        this.positions = iArr;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        switch (this.variant) {
            case 0:
                String[] labels = VideoPlayerActivity.subtitleKeywords;
                this.recyclerView.post(new ScrollFocusRunnable(0, this.recyclerView, this.positions));
                return;
            default:
                int[] values = VideoPlayerActivity_TV.OPTION_VALUES;
                this.recyclerView.post(new ScrollFocusRunnable(1, this.recyclerView, this.positions));
                return;
        }
    }
}
