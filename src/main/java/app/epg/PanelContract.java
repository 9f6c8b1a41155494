package app.epg;

/**
 * The type of the player's bottom panels ({@link FavoritesPanelManager}); nothing is called
 * through it.
 */
public interface PanelContract {
}
