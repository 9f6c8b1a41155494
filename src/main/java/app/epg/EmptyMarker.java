package app.epg;

/**
 * Marker interface without members.
 */
public interface EmptyMarker {
}
