/*
 * Empty marker interface with no methods for implementers to provide.
 */
package app.epg;

public interface DelegateCallback {
}
