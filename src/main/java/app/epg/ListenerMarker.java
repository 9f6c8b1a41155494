/*
 * Marker interface with no methods; implementing it adds no behaviour.
 */
package app.epg;

public interface ListenerMarker {
}
