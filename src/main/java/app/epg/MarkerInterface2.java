/*
 * Declares an empty interface with no methods, usable only as a type marker.
 */
package app.epg;

public interface MarkerInterface2 {
}
