/*
 * Supplies a drawable from LoadingActivity.loadDrawable for the stored URL text.
 */
package app.epg;

import com.albevo.wave_iptv.LoadingActivity;

import java.util.function.Supplier;

/**
 * This is a raw Supplier, so get returns Object and callers cast the result themselves.
 */
public final class LoadingSupplier implements Supplier {
    public final int kind;
    public final LoadingActivity activity;
    public final String text;

    public LoadingSupplier(LoadingActivity activity, String text, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final Object get() {
        String url = this.text;
        LoadingActivity activity = this.activity;
        // Every kind value runs the same call with the same URL, so kind does not change the
        // result.
        switch (kind) {
            case 0:
                return activity.loadDrawable(url);
            case 1:
                return activity.loadDrawable(url);
            case 2:
                return activity.loadDrawable(url);
            default:
                return activity.loadDrawable(url);
        }
    }
}
