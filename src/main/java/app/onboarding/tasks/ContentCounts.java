package app.onboarding.tasks;

/**
 * Compteurs du contenu intégré (films, séries, chaînes) affichés dans le dialog résumé.
 */
public final class ContentCounts {
    /**
     * A zero count hides its row in the summary. For films, zero also sends navigation to the EPG.
     */
    public int filmCount;
    public int seriesCount;
    public int channelCount;
}
