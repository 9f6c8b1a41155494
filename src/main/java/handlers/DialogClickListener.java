package handlers;

import android.app.Dialog;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.albevo.wave_iptv.ContentMoreInfoActivity;

import app.epg.ValueSupplier;
import app.zalririx.ChannelEntry;

import java.util.concurrent.CompletableFuture;

/**
 * Trailer button of the unavailable-title dialog: closes the dialog, looks the trailer key up off
 * the main thread and opens it (YouTube app link, then the web page, then a search), or tells the
 * user that there is none.
 */
public final class DialogClickListener implements View.OnClickListener {
    private final ContentMoreInfoActivity activity;
    private final Dialog dialog;
    private final ChannelEntry entry;
    private final int kind;

    public DialogClickListener(ContentMoreInfoActivity activity, Dialog dialog, ChannelEntry entry, int kind) {
        this.activity = activity;
        this.dialog = dialog;
        this.entry = entry;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        if (TextUtils.isEmpty(entry.tmdbId)) {
            activity.showTrailerUnavailable();
            return;
        }
        CompletableFuture.supplyAsync(new ValueSupplier(activity, entry, 0), activity.ioExecutor)
                .whenComplete((key, error) -> activity.mainHandler.post(() -> {
                    if (activity.isFinishing() || activity.isDestroyed()) {
                        return;
                    }
                    String trailerKey = error == null ? (String) key : null;
                    if (TextUtils.isEmpty(trailerKey)) {
                        activity.showTrailerUnavailable();
                        return;
                    }
                    activity.openTrailer(Uri.parse("vnd.youtube:" + trailerKey),
                            Uri.parse("https://www.youtube.com/watch?v=" + trailerKey),
                            activity.buildTrailerQuery(entry.title));
                }));
    }
}
