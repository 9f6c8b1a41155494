package app.epg;

/** Listener type of the channel history list (ChannelHistoryAdapter); TvPlayerCallbacks carries the TV activity to it. */
public interface Marker4 {
}
