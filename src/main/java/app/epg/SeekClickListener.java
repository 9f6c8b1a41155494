/*
 * Steps a subtitle offset held in a one-element long array: mode 0 subtracts 500 ms, mode 1 adds
 * 500 ms and any other mode resets it to 0. Each click then shows the result in display. Because
 * the array is a shared holder, instances built with the same array see each other's changes.
 */
package app.epg;

import android.view.View;
import android.widget.TextView;

import com.albevo.wave_iptv.VideoPlayerActivity;

public final class SeekClickListener
        implements View.OnClickListener
{
    public final int mode;

    public final VideoPlayerActivity activity;

    public final long[] position;

    public final TextView display;

    public SeekClickListener
            (
                    VideoPlayerActivity activity, long[] position, TextView display, int mode) {
        this.mode=mode;
        this.activity=activity;
        this.position=position;
        this.display=display;
    }

    @Override
    public final void onClick(View v)
    {
        TextView display = this.display;
        long[] pos = this.position;
        VideoPlayerActivity activity = this.activity;

        switch (mode)
        {
            case 0 ->
            {
                // From 0, for example, this gives -500 before roundOffsetMs is applied, and
                // repeated clicks go down in 500 ms steps.
                pos[0] = VideoPlayerActivity.roundOffsetMs(pos[0] - 500);
                display.setText(activity.formatSubtitleOffset(pos[0]));
            }
            case 1 ->
            {
                pos[0] = VideoPlayerActivity.roundOffsetMs(pos[0] + 500);
                display.setText(activity.formatSubtitleOffset(pos[0]));
            }
            default ->
            {
                pos[0] = 0;
                display.setText(activity.formatSubtitleOffset(pos[0]));
            }
        }
    }
}
