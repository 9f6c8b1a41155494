/*
 * Empty interface with no methods, so it declares no behaviour.
 */
package app.epg;

public interface ActionCallback {
}
