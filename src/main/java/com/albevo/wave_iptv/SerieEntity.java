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
    }

    /**
     * This constructor ignores its argument and leaves every field at its default.
     */
    public SerieEntity(int i) {
    }

}
