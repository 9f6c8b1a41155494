package app.api;

/** One TMDB person as the actor screen shows it (null or empty fields are hidden). */
public final class PersonDetails {
    public final String name;
    public final String birthday;
    public final String alsoKnownAs;
    public final double popularity;
    public final String biography;
    public final String profileUrl;

    public PersonDetails(String name, String birthday, String alsoKnownAs, double popularity, String biography, String profileUrl) {
        this.name = name;
        this.birthday = birthday;
        this.alsoKnownAs = alsoKnownAs;
        this.popularity = popularity;
        this.biography = biography;
        this.profileUrl = profileUrl;
    }
}
