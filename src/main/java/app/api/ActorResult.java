package app.api;

/**
 * One person from the TMDB person search: id, name, profile image URL (already built, or null)
 * and the TMDB popularity used as the actor's score.
 */
public final class ActorResult {
    public final long id;
    public final String name;
    public final String profilePath;
    public final double score;

    public ActorResult(long id, String name, String profilePath, double score) {
        this.id = id;
        this.name = name;
        this.profilePath = profilePath;
        this.score = score;
    }
}
