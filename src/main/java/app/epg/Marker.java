/*
 * Empty interface; implementing it adds a type tag but no methods.
 */
package app.epg;

public interface Marker {
}
