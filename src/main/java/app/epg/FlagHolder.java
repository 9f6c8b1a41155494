package app.epg;

/**
 * Conteneur immuable d'un indicateur booléen.
 */
public final class FlagHolder {
    /**
     * Final, so the value cannot change after construction.
     */
    public final boolean enabled;

    public FlagHolder(boolean enabled) {
        this.enabled = enabled;
    }
}
