package app.epg;

/**
 * Empty interface with no methods; implementing it adds no behavior.
 */
public interface EpisodeClickListener {}
