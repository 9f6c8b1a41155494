/*
 * Declares no methods, so implementing it only tags a type.
 */
package app.epg;

public interface MarkerInterface { }
