package app.api;

/** One cast or crew member of a title (role: the character for cast, the job for crew). */
public final class TmdbCredit {
    public final int id;
    public final String name;
    public final String role;
    public final String job;
    public final String department;
    public final String profileUrl;

    public TmdbCredit(int id, String name, String role, String job, String department, String profileUrl) {
        this.id = id;
        this.name = name;
        this.role = role;
        this.job = job;
        this.department = department;
        this.profileUrl = profileUrl;
    }

    /** A person row with just the shown role (character or job) and photo. */
    public TmdbCredit(int id, String name, String role, String profileUrl) {
        this(id, name, role, null, null, profileUrl);
    }
}
