/*
 * Tells the FilmsActivity adapter that the item at one position changed, passing a Bundle payload.
 */
package app.epg;

import android.os.Bundle;

import com.albevo.wave_iptv.FilmsActivity;

/**
 * Runnable pour mettre à jour un item du film adapter
 */
public final class FilmsItemChangeRunnable implements Runnable {
    public final int mode;
    public final FilmsActivity activity;
    public final int position;
    public final Bundle payload;

    public FilmsItemChangeRunnable(FilmsActivity activity, int position, Bundle payload, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.position = position;
        this.payload = payload;
    }

    @Override
    public void run() {

        // A non-null payload reaches onBindViewHolder's payload list, so the adapter can rebind
        // part of the row instead of all of it.
        activity.adapter.notifyItemChanged(position, payload);
    }
}
