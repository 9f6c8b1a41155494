package com.renvavo.sportsguide;

/**
 * Build switches of the sports guide's requests: TrustManagerEnable lets GrabAsyncTask accept any
 * certificate (off: the platform's checks stay).
 */
public final class mUrl {

    public static boolean TrustManagerEnable = false;

    private mUrl() {
    }
}
