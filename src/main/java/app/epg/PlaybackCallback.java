/*
 * Receives playback progress, status text, messages and buffering state.
 */
package app.epg;

public interface PlaybackCallback {

    void onProgress(float progress);

    void onStatus(String status);

    void onMessage(String message);

    void onBufferUpdate(float bufferedFraction, int bufferedRemainingMs);
}
