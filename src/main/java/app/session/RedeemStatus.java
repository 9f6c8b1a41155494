/*
 * Holds one redeem outcome: an int status code and an optional AppPrefs payload.
 */
package app.session;

import app.epg.AppPrefs;

public final class RedeemStatus {
    public final int status;
    public final AppPrefs payload;

    public RedeemStatus(int status, AppPrefs payload) {
        this.status = status;
        this.payload = payload;
    }
}
