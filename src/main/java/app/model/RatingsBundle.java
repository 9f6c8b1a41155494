package app.model;

import app.rating.Rating2;

/** The ratings the ratings proxy gave for one title; a source it had no value for is null. */
public final class RatingsBundle {
    public final Rating2 imdb;
    public final Rating2 rottenTomatoes;
    public final Rating2 metacritic;

    public RatingsBundle(Rating2 imdb, Rating2 rottenTomatoes, Rating2 metacritic) {
        this.imdb = imdb;
        this.rottenTomatoes = rottenTomatoes;
        this.metacritic = metacritic;
    }
}
