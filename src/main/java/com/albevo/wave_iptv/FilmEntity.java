/*
 * Holds one film's catalogue data, which is passed between screens as a Parcelable and can also be
 * serialised, along with public fields and accessors for the database columns. A few setters clean
 * their input: the group title falls back to "Autres", the director and category id are
 * normalised, and the watched setter also sets favorite, which isWatched reads. writeToParcel
 * writes the fields in a fixed order, and that order is the parcel's format. applyInfo merges
 * selected keys from a JSON details object over the current values.
 */
package com.albevo.wave_iptv;

import android.os.Parcel;
import android.os.Parcelable;

import app.epg.MediaEntityCreator;

import java.io.Serializable;

public class FilmEntity implements Serializable, Parcelable {

    public int id;

    public String name;
    public String imageUrl;
    public String description;
    public String groupTitle;
    public String rating;
    public String cast;

    /**
     * Filled directly or through setCategoryId, which turns unparsable text into 0.
     */
    public int categoryId;
    public long addedTime;
    public long updatedTime;
    public String extension;
    public String containerFormat;
    public boolean favorite;
    public String tvgId;
    public String streamUrl;

    public int duration;

    public String genre;
    public String country;
    public int releaseYear;

    public long startTime;
    public long endTime;

    /**
     * Boxed so that it can be null. It is written with writeValue so that a null reads back as
     * null.
     */
    public Long fileSize;

    public String title;
    public String originalTitle; // titre original
    public String synopsis;
    public String posterUrl;
    public String backdropUrl;
    public Integer sortOrder;
    public String subtitleUrl;
    public String language;
    public String director;

    /* ---------- Helpers ---------- */

    /** Ne renvoie jamais null : "Autres" par défaut. */
        public final String getGroupTitle() {
            return groupTitle != null ? groupTitle : "Autres";
        }

        /**
         * The public field can still be assigned directly, so getGroupTitle keeps its own null
         * guard. writeToParcel writes the raw field, so a null set that way goes into the parcel
         * as null.
         */
        public final void setGroupTitle(String groupTitle) {
            this.groupTitle = groupTitle != null ? groupTitle : "Autres";
        }

    /** Ramène une valeur vide, "null" ou "n/a" à null. */
    public final void setDirector(String director) {
        if (director == null) { this.director = null; return; }
        // The trimmed text is what gets stored. " Kubrick " becomes "Kubrick", while " N/A " trims
        // to "N/A", matches case-insensitively and becomes null.
        String d = director.trim();
        if (d.isEmpty() || "null".equalsIgnoreCase(d) || "n/a".equalsIgnoreCase(d)) {
            this.director = null;
        } else {
            this.director = d;
        }
    }

    /* ---------- Parcelable ---------- */

    public FilmEntity() {}

    /**
     * Any change to the set or order of writes must be matched by the reader behind CREATOR,
     * because a Parcel is read back strictly in sequence.
     */
    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(imageUrl);
        dest.writeString(description);
        dest.writeString(groupTitle);
        dest.writeString(rating);
        dest.writeString(cast);
        dest.writeInt(categoryId);
        dest.writeLong(addedTime);
        dest.writeLong(updatedTime);
        dest.writeString(extension);
        dest.writeString(containerFormat);
        // favorite travels as a single byte, 1 for true and 0 for false.
        dest.writeByte((byte) (favorite ? 1 : 0));
        dest.writeString(tvgId);
        dest.writeString(streamUrl);
        dest.writeInt(duration);
        dest.writeString(genre);
        dest.writeString(country);
        dest.writeInt(releaseYear);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        // writeValue records a type tag before the value, so the boxed fileSize and sortOrder can
        // be null. writeString accepts null for the String fields.
        dest.writeValue(fileSize);
        dest.writeString(title);
        dest.writeString(originalTitle);
        dest.writeString(synopsis);
        dest.writeString(posterUrl);
        dest.writeString(backdropUrl);
        dest.writeValue(sortOrder);
        dest.writeString(subtitleUrl);
        dest.writeString(language);
        dest.writeString(director);
        // The screens opened with the film read its user and playlist.
        dest.writeValue(userId);
        // userId and playlistId are the only columns from the Room block below that are parcelled.
        // acteurs, annee, dateAjout and the other columns in that block are not written.
        dest.writeValue(playlistId);
    }

    /**
     * 0 declares that the parcel holds no file descriptors.
     */
    @Override
    public final int describeContents() { return 0; }

    /**
     * Android finds this field by name when unparcelling, so it must stay public, static and named
     * CREATOR.
     */
    public static final Creator<FilmEntity> CREATOR = new MediaEntityCreator(0);

    /** Constructeur vide ; l'argument est ignoré. */
    public FilmEntity(int i) {}

    // Room columns of the DAO (read and written by the _Impl classes and the onboarding import)
    public Long groupId;
    /**
     * Boxed so that an unset playlist or user stays null. setPlaylistId and setUserId box their
     * long argument.
     */
    public Long playlistId;
    public Long userId;
    public String acteurs;
    public void setActeurs(String value) { this.acteurs = value; }
    /**
     * Boxed. getAnnee returns null when no year was set, so unboxing it without a check throws.
     */
    public Integer annee;
    public Integer getAnnee() { return annee; }
    public void setAnnee(Integer value) { this.annee = value; }
    public void setBackdropUrl(String value) { this.backdropUrl = value; }

    /**
     * The value is trimmed before parsing. Null, and any text that is not a whole int, gives 0.
     * For example, " 12 " gives 12, and "12a" or "" gives 0.
     */
    public void setCategoryId(String value) { try { this.categoryId = value == null ? 0 : Integer.parseInt(value.trim()); } catch (NumberFormatException e) { this.categoryId = 0; } }
    public int dateAjout;
    public void setDateAjout(int value) { this.dateAjout = value; }
    public String dateSortie;
    public void setDateSortie(String value) { this.dateSortie = value; }
    public String getDescription() { return description; }
    public void setDescription(String value) { this.description = value; }
    public String duree;
    public void setDuree(String value) { this.duree = value; }
    public void setExtension(String value) { this.extension = value; }
    /**
     * Unlike most fields here this one is private, so only setFilmDuration and getFilmDuration
     * reach it. The same holds for filmProgress.
     */
    private long filmDuration;
    public void setFilmDuration(long value) { this.filmDuration = value; }
    private long filmProgress;
    public void setFilmProgress(long value) { this.filmProgress = value; }
    public String genres;
    public void setGenres(String value) { this.genres = value; }
    public int groupOrder;
    public void setGroupOrder(int value) { this.groupOrder = value; }
    public String groupe;
    public void setGroupe(String value) { this.groupe = value; }
    public int getId() { return id; }
    public void setId(int value) { this.id = value; }
    public int idGroupe;
    public void setIdGroupe(int value) { this.idGroupe = value; }
    public String langue;
    public void setLangue(String value) { this.langue = value; }
    public String logoUrl;
    public String getLogoUrl() { return logoUrl; }
    public void setLogoUrl(String value) { this.logoUrl = value; }
    public String nom;
    public String getNom() { return nom; }
    public void setNom(String value) { this.nom = value; }
    public String note;
    public void setNote(String value) { this.note = value; }
    public void setPlaylistId(long value) { this.playlistId = value; }
    public String qualite;
    public void setQualite(String value) { this.qualite = value; }
    public String realisateur;
    public void setRealisateur(String value) { this.realisateur = value; }
    public String trailerUrl;
    public void setTrailerUrl(String value) { this.trailerUrl = value; }
    public void setTvgId(String value) { this.tvgId = value; }
    public String type;
    public void setType(String value) { this.type = value; }
    public String urlStream;
    public void setUrlStream(String value) { this.urlStream = value; }
    public void setUserId(long value) { this.userId = value; }
    public boolean watched;
    /** The first commit's favorite flag is the film's watched mark (column is_watched); watched follows it. */
    public void setWatched(boolean value) { this.watched = value; this.favorite = value; }
    // Getters of the Room columns above (the DAO writes them back; the screens read them).
    public String getActeurs() { return acteurs; }
    public int getDateAjout() { return dateAjout; }
    public String getDateSortie() { return dateSortie; }
    public String getDuree() { return duree; }
    public long getFilmDuration() { return filmDuration; }
    public long getFilmProgress() { return filmProgress; }
    public String getGenres() { return genres; }
    public int getGroupOrder() { return groupOrder; }
    public String getGroupe() { return groupe; }
    public int getIdGroupe() { return idGroupe; }
    public String getLangue() { return langue; }
    public String getNote() { return note; }
    public String getQualite() { return qualite; }
    public String getRealisateur() { return realisateur; }
    public String getTrailerUrl() { return trailerUrl; }
    public String getType() { return type; }
    public String getUrlStream() { return urlStream; }
    /**
     * Reads favorite, not watched. The two stay equal only when they are set through setWatched.
     */
    public boolean isWatched() { return favorite; }
    public String tmdbId;
    public String getTmdbId() { return tmdbId; }
    public void setTmdbId(String value) { this.tmdbId = value; }

    // --- j-corerest: match lookup (TextCache) ---
    /** Title artwork (logo) found for the film; none is stored in the table. */
    public String titleImage;

    /**
     * Copies the fields of a details "info" object (JSON text) that the details consumer does not
     * set itself: TMDB id, original title, country and rating. Absent or empty values are left.
     */
    public void applyInfo(String infoJson) {
        // Parsing fails in the constructor, before any field is touched, so invalid JSON leaves
        // the film unchanged.
        try {
            org.json.JSONObject info = new org.json.JSONObject(infoJson);
            // optString returns the fallback "" for a missing key and renders a JSON null as the
            // text "null", hence both checks. Numbers come back as text, so a rating of 7.5 is
            // stored as "7.5".
            String tmdb = info.optString("tmdb_id", "");
            if (!tmdb.isEmpty() && !"null".equals(tmdb)) tmdbId = tmdb;
            String oName = info.optString("o_name", "");
            if (!oName.isEmpty() && !"null".equals(oName)) originalTitle = oName;
            String land = info.optString("country", "");
            if (!land.isEmpty() && !"null".equals(land)) country = land;
            String score = info.optString("rating", "");
            if (!score.isEmpty() && !"null".equals(score)) rating = score;
        } catch (org.json.JSONException ignored) {
        }
    }
}
