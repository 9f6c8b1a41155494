/*
 * Empty marker interface with no members for implementers to supply.
 */
package app.epg;

public interface TaskMarker {
}
