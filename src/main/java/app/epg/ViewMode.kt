package app.epg

/**
 * How the live guide shows its channels: the EPG timeline or the grid of channel cards.
 */
enum class ViewMode { EPG, GRID }
