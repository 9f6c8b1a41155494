package epg;

/**
 * Marks the screen that follows an M3U playlist load ({@code M3ULoadingActivity}). The load task
 * talks to that activity directly, so no callback goes through this type.
 */
public interface M3uLoadListener {
}
