package app.epg;

/**
 * Empty marker interface.
 */
public interface EmptyHookInterface {
}
