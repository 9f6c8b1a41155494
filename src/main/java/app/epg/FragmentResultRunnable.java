/*
 * Delivers one asynchronous load outcome to ZalriRixFragment, but only while its requestId still
 * equals the fragment's currentRequestId. A load that finishes after a newer request has started
 * is dropped without touching any fragment state.
 */
package app.epg;

import com.albevo.wave_iptv.ZalriRixFragment;

import app.zalririx.ChannelEntry;

/**
 * Delivers a load result to {@link com.albevo.wave_iptv.ZalriRixFragment}.
 * Checks that the request is still current before dispatching; on error or
 * a missing primary result, the fallback result is delivered instead.
 */
public final class FragmentResultRunnable implements Runnable {

    public final ZalriRixFragment fragment;
    public final long requestId;
    public final Throwable error;
    public final ChannelEntry primaryResult;
    public final ChannelEntry fallbackResult;
    public final ItemSelectionListener callback;

    public FragmentResultRunnable(ZalriRixFragment fragment, long requestId, Throwable error,
                                   ChannelEntry result, ChannelEntry fallbackResult, ItemSelectionListener callback) {
        this.fragment = fragment;
        this.requestId = requestId;
        this.error = error;
        this.primaryResult = result;
        this.fallbackResult = fallbackResult;
        this.callback = callback;
    }

    @Override
    public final void run() {
        ZalriRixFragment fragment = this.fragment;
        long currentRequestId = fragment.currentRequestId;
        if (requestId == currentRequestId) {
            // The loading bookkeeping is reset even if the fragment is no longer added; only the
            // callback needs the fragment to be attached.
            fragment.pendingLoad = null;
            fragment.loadingFinished = true;
            fragment.adjustLoadingCount(false);
            if (fragment.isAdded()) {
                ChannelEntry result;
                // The fallback wins whenever an error is set, even if a primary result exists. It
                // also wins when the primary result is null, so the callback may receive null only
                // if the fallback is null too.
                if (error != null || (result = this.primaryResult) == null) {
                    result = fallbackResult;
                }
                callback.onItemSelected(result);
            }
        }
    }
}
