/*
 * Contract for objects that report whether they are currently toggled on.
 */
package app.epg;

public interface Toggleable {
    boolean isToggled();
}
