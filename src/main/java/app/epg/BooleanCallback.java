/*
 * Callback interface that delivers a single boolean result, named consumed.
 */
package app.epg;

public interface BooleanCallback {
    void onResult(boolean consumed);
}
