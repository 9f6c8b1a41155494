/*
 * Holds one ContentMoreInfoActivity reference, set once at construction, for code that needs that
 * activity.
 */
package app.epg;

import com.albevo.wave_iptv.ContentMoreInfoActivity;

/**
 * Référence vers l'activité "Plus d'informations".
 */
public final class MoreInfoHolder {

    public final ContentMoreInfoActivity activity;

    public MoreInfoHolder(ContentMoreInfoActivity activity) {
        this.activity = activity;
    }
}
