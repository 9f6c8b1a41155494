package app.epg;

import com.albevo.wave_iptv.ZalriRixFragment;
import com.albevo.wave_iptv.SerieDetailsActivity;

import app.content.ExternalMetadata;
import app.zalririx.ChannelEntry;

import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;

import org.json.JSONObject;

/**
 * Completion callback: in mode 0 it hands a metadata result to the fragment's handler,
 * in mode 1 it logs the series info response and drops the cached request if it failed.
 */
public final class ResponseConsumer implements BiConsumer {

    /** Selects which receiver and captured values are used. */
    public final int mode;

    public final Object target;
    public final Object request;
    public final long itemId;

    /**
     * itemId is passed on to the update task together with the result.
     */
    public ResponseConsumer(ZalriRixFragment target, ChannelEntry request, long itemId) {
        this.mode = 0;
        this.target = target;
        this.request = request;
        this.itemId = itemId;
    }

    public ResponseConsumer(SerieDetailsActivity target, long itemId, CompletableFuture request) {
        this.mode = 1;
        this.target = target;
        this.itemId = itemId;
        this.request = request;
    }

    @Override
    public final void accept(Object result, Object error) {
        switch (this.mode) {
            case 0: {
                // Continue on the fragment's handler.
                ZalriRixFragment fragment = (ZalriRixFragment) this.target;
                // Result and error are passed as they are; the update task decides how to handle a
                // failure.
                fragment.mainHandler.post(new UpdateTask(
                        fragment, (ChannelEntry) this.request, this.itemId,
                        (ExternalMetadata) result, (Throwable) error, 2));
                break;
            }
            default: {
                // Log the outcome, then forget the pending request if it failed or was cancelled.
                SerieDetailsActivity activity = (SerieDetailsActivity) this.target;
                long id = this.itemId;
                CompletableFuture future = (CompletableFuture) this.request;
                JSONObject object = (JSONObject) result;
                Throwable throwable = (Throwable) error;
                if (throwable != null) {
                    SerieDetailsActivity.logProviderError("provider.series_info", throwable, id);
                } else {
                    SerieDetailsActivity.logProviderInfo(id, "provider.series_info",
                            "hasResponse=" + (object != null)
                            + ", hasInfo=" + (object != null && object.opt("info") != null)
                            + ", hasEpisodes=" + (object != null && object.opt("episodes") != null));
                }
                synchronized (activity.futureLock) {
                    // Clears the pending request only if it is still the current one, so a newer
                    // request is never dropped; a successful one stays cached.
                    if (activity.detailsFuture == future
                            && (future.isCompletedExceptionally() || future.isCancelled())) {
                        activity.detailsFuture = null;
                        activity.futureSerieId = -1;
                    }
                }
                break;
            }
        }
    }
}
