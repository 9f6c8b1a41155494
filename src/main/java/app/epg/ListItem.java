/*
 * Empty marker interface; implementing it adds no methods or behaviour.
 */
package app.epg;

public interface ListItem {}
