/*
 * Holds one boolean flag, fixed at construction.
 */
package app.epg;

public final class FlagHolder2 {
    public final boolean enabled;

    public FlagHolder2(boolean enabled) {
        this.enabled = enabled;
    }
}
