/*
 * Three buttons that adjust a delay value, with kind choosing decrease (0), increase (1) or reset
 * (any other). The value lives in a one-element array given to each instance, so the buttons share
 * one current value and each click starts from the last one's result. Each click stores the new
 * value, shows it in the label and applies it to the activity, in that order.
 */
package app.epg;

import android.view.View;
import android.widget.TextView;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;

public final class SeekClickListener2 implements View.OnClickListener {
    public final int kind;
    public final VideoPlayerActivity_TV activity;
    public final long[] delayHolder;
    public final TextView valueLabel;

    public SeekClickListener2(VideoPlayerActivity_TV videoPlayerActivityTV, long[] jArr, TextView textView, int kind) {
        this.kind = kind;
        this.activity = videoPlayerActivityTV;
        this.delayHolder = jArr;
        this.valueLabel = textView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view2) {
        TextView textView = this.valueLabel;
        long[] jArr = this.delayHolder;
        VideoPlayerActivity_TV videoPlayerActivityTV = this.activity;
        switch (this.kind) {
            case 0:
                int[] steps = VideoPlayerActivity_TV.DELAY_STEPS;
                videoPlayerActivityTV.getClass();
                // Steps are 50 at a time and clampDelay keeps the result in range, e.g. 120
                // becomes 70. The value is stored back before showing, so the label and the
                // applied value agree.
                jArr[0] = VideoPlayerActivity_TV.clampDelay(jArr[0] - 50);
                videoPlayerActivityTV.showDelayValue(textView, jArr[0]);
                videoPlayerActivityTV.applyDelay(jArr[0]);
                break;
            case 1:
                int[] increaseSteps = VideoPlayerActivity_TV.DELAY_STEPS;
                videoPlayerActivityTV.getClass();
                jArr[0] = VideoPlayerActivity_TV.clampDelay(jArr[0] + 50);
                videoPlayerActivityTV.showDelayValue(textView, jArr[0]);
                videoPlayerActivityTV.applyDelay(jArr[0]);
                break;
            default:
                int[] resetSteps = VideoPlayerActivity_TV.DELAY_STEPS;
                videoPlayerActivityTV.getClass();
                // Reset bypasses clampDelay and sets zero directly.
                jArr[0] = 0;
                videoPlayerActivityTV.showDelayValue(textView, 0L);
                videoPlayerActivityTV.applyDelay(jArr[0]);
                break;
        }
    }
}
