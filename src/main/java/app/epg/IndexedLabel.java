package app.epg;

/**
 * Corrélation d'un ID avec un libellé.
 */
public final class IndexedLabel {
    /**
     * Numeric key paired with the label shown for it.
     */
    public final int code;
    public final String label;

    public IndexedLabel(int code, String label) {
        this.code = code;
        this.label = label;
    }
}
