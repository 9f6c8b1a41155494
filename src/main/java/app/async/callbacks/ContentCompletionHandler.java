/*
 * Adapts a future's completion callback (result, error) to one of several actions, chosen by an
 * integer mode fixed at construction. The general constructor reads owner and payload as a view
 * model and a future, an activity and a channel, or a fragment and a channel. The two-argument
 * constructor fixes mode 3. That mode forwards the outcome into another future and drops its key
 * from the shared IptvApi.pendingRequests map. The UI modes never touch views themselves; they
 * post the result, error and channel to the owner's Handler.
 */
package app.async.callbacks;

import androidx.media3.exoplayer.audio.i_2;

import app.api.IptvApi;

import com.albevo.wave_iptv.ContentMoreInfoActivity;
import com.albevo.wave_iptv.ZalriRixFragment;
import com.albevo.wave_iptv.viewmodels.ContentMoreInfoViewModel;

import app.zalririx.ChannelEntry;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

public final class ContentCompletionHandler implements BiConsumer {
    /**
     * Selects the branch in accept. Values 0, 1 and 2 have their own cases; every other value
     * takes the default branch, including the 3 set by the two-argument constructor.
     */
    public final int mode;
    /**
     * The meaning of owner and payload depends on mode: view model and future, activity and
     * channel, fragment and channel, or key and future.
     */
    public final Object owner;
    public final Object payload;

    public ContentCompletionHandler(Object owner, Object payload, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.payload = payload;
    }

    /**
     * Stores key as owner and future as payload, the layout that the default branch casts back.
     */
    public ContentCompletionHandler(CompletableFuture future, String key) {
        this.mode = 3;
        this.payload = future;
        this.owner = key;
    }

    @Override
    public final void accept(Object obj, Object obj2) {
        switch (this.mode) {
            case 0: {
                ((ContentMoreInfoViewModel) this.owner).pendingRequests.remove((CompletableFuture) this.payload);
                return;
            }
            case 1: {
                String result = (String) obj;
                Throwable error = (Throwable) obj2;
                postToActivity(result, error, (ContentMoreInfoActivity) this.owner, (ChannelEntry) this.payload);
                return;
            }
            case 2: {
                String result = (String) obj;
                Throwable error = (Throwable) obj2;
                postToFragment(result, error, (ZalriRixFragment) this.owner, (ChannelEntry) this.payload);
                return;
            }
            default: {
                String result = (String) obj;
                Throwable error = (Throwable) obj2;
                // Default branch: relays the outcome to the waiting future, then unregisters it.
                ConcurrentHashMap pending = IptvApi.pendingRequests;
                CompletableFuture future = (CompletableFuture) this.payload;
                String key = (String) this.owner;
                try {
                    // A null error counts as success, so the result completes the future normally
                    // even when the result is null. Otherwise the same Throwable completes it
                    // exceptionally.
                    if (error == null) {
                        future.complete(result);
                    } else {
                        future.completeExceptionally(error);
                    }
                } finally {
                    // Inside finally, so the key leaves pendingRequests whether or not completing
                    // the future throws.
                    pending.remove(key);
                }
                return;
            }
        }
    }

    private static void postToActivity(String result, Throwable error, ContentMoreInfoActivity activity, ChannelEntry channel) {
        // Unlike the fragment path, no check on the activity's state comes first.
        activity.mainHandler.post(new i_2(6, activity, error, channel, result));
    }

    private static void postToFragment(String result, Throwable error, ZalriRixFragment fragment, ChannelEntry channel) {
        // A fragment that is no longer added gets nothing posted, so the result and any error are
        // dropped.
        if (fragment.isAdded()) {
            fragment.handler.post(new i_2(18, fragment, error, channel, result));
        }
    }
}
