/*
 * Empty interface with no members, so it declares nothing to implement.
 */
package app.epg;

public interface Marker5 {
}
