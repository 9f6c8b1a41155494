package app.epg;

/**
 * Marker interface without methods.
 */
public interface EmptyCallbackMarker {
}
