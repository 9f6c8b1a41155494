/*
 * Completion callback for SerieDetailsActivity in which kind picks the action. Kind 0 clears
 * detailsRequested; any other kind clears detailsLoading and posts a SerieDetailsTask with code 13
 * to the main handler. The result and error arguments are ignored.
 */
package app.epg;

import com.albevo.wave_iptv.SerieDetailsActivity;

import java.util.function.BiConsumer;

public final class SerieDetailsCallback implements BiConsumer {
    public final int kind;
    public final SerieDetailsActivity activity;

    public SerieDetailsCallback(SerieDetailsActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void accept(Object result, Object error) {
        switch (this.kind) {
            case 0:
                this.activity.detailsRequested = false;
                return;

            default:
                SerieDetailsActivity activity = this.activity;
                activity.detailsLoading.set(false);
                activity.mainHandler.post(new SerieDetailsTask(activity, 13));
                return;
        }
    }
}
