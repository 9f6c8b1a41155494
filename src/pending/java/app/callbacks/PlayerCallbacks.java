/*
 * Declares no members, so it overrides nothing from PlayerListener.
 */
package app.callbacks;

import player.PlayerListener;

public final class PlayerCallbacks implements PlayerListener {}
