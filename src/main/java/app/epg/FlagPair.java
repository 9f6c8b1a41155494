/*
 * Immutable holder for two boolean flags, enabled and focused.
 */
package app.epg;

public final class FlagPair {
    public final boolean enabled;
    public final boolean focused;

    public FlagPair(boolean enabled, boolean focused) {
        this.enabled = enabled;
        this.focused = focused;
    }
}
