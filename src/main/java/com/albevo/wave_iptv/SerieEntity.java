package com.albevo.wave_iptv;

import android.os.Parcel;
import android.os.Parcelable;

import app.epg.MediaEntityCreator;

public class SerieEntity implements Parcelable {

    public long createdAt;

    public long updatedAt;

    public long accountId;
    public long serverId;

    public int localId;

    public String providerId;

    /**
     * Nom de la série.
     */
    public String name;

    /**
     * Plot / résumé / synopsis.
     */
    public String plot;

    /**
     * Casting.
     */
    public String cast;

    /**
     * Réalisateur(s) de la série.
     */
    public String director;

    /**
     * Genres.
     */
    public String genre;

    public String year;

    public int seasonCount;

    public int episodeCount;

    /**
     * URL de l’image de couverture (poster).
     */
    public String cover;

    public String backdrop;

    public int rating;

    public String imdbId;

    /**
     * URL du flux.
     */
    public String url;

    /**
     * Catégorie brute éventuelle.
     */
    public String group;

    public String category;

    public int firstAirYear;

    public int lastAirYear;

    public String studio;

    public String network;

    /**
     * Titre original (si différent).
     */
    public String originalTitle;

    public String tags;

    /**
     * Pays de production.
     */
    public String country;

    /**
     * Langue brute.
     */
    public String language;

    /**
     * Flag favori local.
     */
    public boolean isFavorite;

    /**
     * Position / ordre de lecture ou tri local (optionnel).
     */
    public int sortOrder;

    // Timestamp dernier visionnage stocké localement (optionnel)
    public Long lastWatched;

    public SerieEntity() {
    }

    // accessor
    public final String getCategory() {
        // A null category reads as "Autres". The raw field keeps the null.
        return category != null ? category : "Autres"; // fallback par défaut
    }

    /**
     * Normalise l'imdbId pour supprimer les valeurs nulles/vides.
     */
    public final void setImdbId(String imdbId) {
        // Null, blank, "null" and "n/a" (case-insensitive) are all stored as null, so later code
        // only needs one null check.
        if (imdbId == null) {
            this.imdbId = null;
            return;
        }
        // Supprimer espaces et vérifier si vide ou valeurs nulles communes
        String trimmed = imdbId.trim();
        if (trimmed.isEmpty() || "null".equalsIgnoreCase(trimmed) || "n/a".equalsIgnoreCase(trimmed)) {
            this.imdbId = null;
        } else {
            this.imdbId = trimmed;
        }
    }

    public static final Creator<SerieEntity> CREATOR = new MediaEntityCreator(1);

    @Override
    public final int describeContents() {
        return 0;
    }

    /**
     * The field order here is the wire format: MediaEntityCreator must read the fields back in
     * exactly this order and with the same types, or every later field comes out shifted.
     */
    @Override
    public final void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(localId);
        dest.writeString(name);

        dest.writeString(cover);

        dest.writeString(group);

        dest.writeString(category);
        dest.writeString(providerId);
        dest.writeString(url);

        dest.writeInt(seasonCount);

        dest.writeLong(accountId);
        dest.writeLong(serverId);

        dest.writeString(genre);
        dest.writeString(year);
        dest.writeByte((byte) (isFavorite ? 1 : 0));
        dest.writeString(backdrop);
        dest.writeInt(firstAirYear);
        dest.writeInt(lastAirYear);
        dest.writeString(studio);

        dest.writeString(network);
        dest.writeString(country);
        dest.writeInt(sortOrder);
        dest.writeString(originalTitle);
        dest.writeString(director);
        dest.writeInt(rating);
        dest.writeString(cast);
        dest.writeString(plot);

        dest.writeInt(episodeCount);
        dest.writeLong(createdAt);
        dest.writeLong(updatedAt);
        // writeValue is used because lastWatched is a boxed Long that may be null, which writeLong
        // cannot write.
        dest.writeValue(lastWatched);

        dest.writeString(tags);
        dest.writeString(language);
        dest.writeString(imdbId);
        // The series page reads the row id, user and playlist.
        dest.writeInt(id);
        dest.writeValue(userId);
        dest.writeValue(playlistId);
    }

    /**
     * This constructor ignores its argument and leaves every field at its default.
     */
    public SerieEntity(int i) {
    }


    // Room columns of the DAO (read and written by the _Impl classes)
    public int episodeN;
    public Long groupId;
    public String groupe;
    public int id;
    public String logoUrl;
    public String nom;
    public String nomSerie;
    public Long playlistId;
    public int saisonN;
    public String urlStream;
    public Long userId;
    /** The DAO's acteurs, realisateur and genres columns are the series' cast, director and genre. */
    public String getActeurs() { return cast; }
    public void setActeurs(String value) { this.cast = value; }
    private String backdropUrl;
    public String getBackdropUrl() { return backdropUrl; }
    public void setBackdropUrl(String value) { this.backdropUrl = value; }
    private String categoryId;
    public String getCategoryId() { return categoryId; }
    public void setCategoryId(String value) { this.categoryId = value; }
    private int dateAjout;
    public int getDateAjout() { return dateAjout; }
    public void setDateAjout(int value) { this.dateAjout = value; }
    private String dateSortie;
    public String getDateSortie() { return dateSortie; }
    public void setDateSortie(String value) { this.dateSortie = value; }
    /** The series' description is its plot (one column, "description"). */
    public String getDescription() { return plot; }
    public void setDescription(String value) { this.plot = value; }
    private int dureeEpisode;
    public int getDureeEpisode() { return dureeEpisode; }
    public void setDureeEpisode(int value) { this.dureeEpisode = value; }
    private long episodeDuration;
    public long getEpisodeDuration() { return episodeDuration; }
    public void setEpisodeDuration(long value) { this.episodeDuration = value; }
    public int getEpisodeN() { return episodeN; }
    public void setEpisodeN(int value) { this.episodeN = value; }
    private long episodeProgress;
    public long getEpisodeProgress() { return episodeProgress; }
    public void setEpisodeProgress(long value) { this.episodeProgress = value; }
    private String extension;
    public String getExtension() { return extension; }
    public void setExtension(String value) { this.extension = value; }
    public String getGenres() { return genre; }
    public void setGenres(String value) { this.genre = value; }
    private int groupOrder;
    public int getGroupOrder() { return groupOrder; }
    public void setGroupOrder(int value) { this.groupOrder = value; }
    public void setGroupe(String value) { this.groupe = value; }
    public int getId() { return id; }
    public void setId(int value) { this.id = value; }
    private int idGroupe;
    public int getIdGroupe() { return idGroupe; }
    public void setIdGroupe(int value) { this.idGroupe = value; }
    public String getLogoUrl() { return logoUrl; }
    public void setLogoUrl(String value) { this.logoUrl = value; }
    public void setNom(String value) { this.nom = value; }
    /** The series' title as shown (nom, else name). */
    public String getTitle() { return !android.text.TextUtils.isEmpty(nom) ? nom : name; }
    public String getNomSerie() { return nomSerie; }
    public void setNomSerie(String value) { this.nomSerie = value; }
    private String note;
    public String getNote() { return note; }
    public void setNote(String value) { this.note = value; }
    public void setPlaylistId(long value) { this.playlistId = value; }
    private String qualite;
    public String getQualite() { return qualite; }
    public void setQualite(String value) { this.qualite = value; }
    public String getRealisateur() { return director; }
    public void setRealisateur(String value) { this.director = value; }
    public int getSaisonN() { return saisonN; }
    public void setSaisonN(int value) { this.saisonN = value; }
    private String titreEpisode;
    public String getTitreEpisode() { return titreEpisode; }
    public void setTitreEpisode(String value) { this.titreEpisode = value; }
    private String trailerUrl;
    public String getTrailerUrl() { return trailerUrl; }
    public void setTrailerUrl(String value) { this.trailerUrl = value; }
    private String tvgId;
    public String getTvgId() { return tvgId; }
    public void setTvgId(String value) { this.tvgId = value; }
    public void setUrlStream(String value) { this.urlStream = value; }
    public void setUserId(long value) { this.userId = value; }
    /** The first commit's isFavorite flag is the series' watched mark (column isWatched). */
    public boolean isWatched() { return isFavorite; }
    public void setWatched(boolean value) { this.isFavorite = value; }

    // --- j-corerest: match lookup (TextCache) ---
    /** TMDB id of the series (column tmdb_id). */
    public String tmdbId;
    /** Title artwork (logo) found for the series; none is stored in the table. */
    public String titleImage;

    /**
     * Copies the fields of a details "info" object (JSON text) that the details consumer does not
     * set itself: TMDB id, original title and country. Absent or empty values are left.
     */
    public void applyInfo(String infoJson) {
        try {
            org.json.JSONObject info = new org.json.JSONObject(infoJson);
            String tmdb = info.optString("tmdb", info.optString("tmdb_id", ""));
            if (!tmdb.isEmpty() && !"null".equals(tmdb)) tmdbId = tmdb;
            String oName = info.optString("o_name", "");
            if (!oName.isEmpty() && !"null".equals(oName)) originalTitle = oName;
            String land = info.optString("country", "");
            if (!land.isEmpty() && !"null".equals(land)) country = land;
        } catch (org.json.JSONException ignored) {
        }
    }
}
