/*
 * Declares no members, so a class implementing it gains only the type.
 */
package app.epg;

public interface Marker2 {
}
