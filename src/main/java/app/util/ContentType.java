/*
 * An enum with four constants naming content kinds: FILMS, SERIES, CHANNELS and EPG.
 */
package app.util;

public enum ContentType {
    FILMS,
    SERIES,
    CHANNELS,
    EPG
}
