/*
 * Rebuilds a FilmEntity (kind 0) or a SerieEntity (any other kind) from a Parcel by reading fields
 * one by one in a fixed order. Under the Parcelable contract, the order and types must match
 * exactly what the entity's writeToParcel wrote; one read out of step shifts every later field.
 * Nullable numbers are read with readValue, the rest with primitive reads. newArray returns an
 * array of the same entity type.
 */
package app.epg;

import android.os.Parcel;
import android.os.Parcelable;

import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;

// Parcelable creator for FilmEntity (kind 0) and SerieEntity (any other kind).
public final class MediaEntityCreator implements Parcelable.Creator {

    /**
     * 0 selects FilmEntity, any other value SerieEntity, for both methods.
     */
    public final int kind;

    public MediaEntityCreator(final int kind) {
        this.kind = kind;
    }

    @Override
    public final Object createFromParcel(final Parcel in) {
        switch (this.kind) {
            case 0:
                // Every field read below overwrites whatever the constructor set.
                final FilmEntity film = new FilmEntity(0);
                film.id = in.readInt();
                film.name = in.readString();
                film.imageUrl = in.readString();
                film.description = in.readString();
                film.groupTitle = in.readString();
                film.rating = in.readString();
                film.cast = in.readString();
                film.categoryId = in.readInt();
                film.addedTime = in.readLong();
                film.updatedTime = in.readLong();
                film.extension = in.readString();
                film.containerFormat = in.readString();
                // The boolean travels as a byte; any nonzero value reads as true.
                film.favorite = in.readByte() != 0;
                film.tvgId = in.readString();
                film.streamUrl = in.readString();
                film.duration = in.readInt();
                film.genre = in.readString();
                film.country = in.readString();
                film.releaseYear = in.readInt();
                film.startTime = in.readLong();
                film.endTime = in.readLong();
                // readValue returns a boxed value or null, so fileSize, sortOrder, userId and
                // playlistId can come back null; the other numeric fields cannot.
                film.fileSize = (Long) in.readValue(Long.class.getClassLoader());
                film.title = in.readString();
                film.originalTitle = in.readString();
                film.synopsis = in.readString();
                film.posterUrl = in.readString();
                film.backdropUrl = in.readString();
                // Film sortOrder is a nullable Integer, while the serie sortOrder below is read as
                // a plain int.
                film.sortOrder = (Integer) in.readValue(Integer.class.getClassLoader());
                film.subtitleUrl = in.readString();
                film.language = in.readString();
                film.director = in.readString();
                film.userId = (Long) in.readValue(Long.class.getClassLoader());
                film.playlistId = (Long) in.readValue(Long.class.getClassLoader());
                return film;
            default:
                // Series use their own order: localId first and id near the end, so the two ids
                // must not be swapped.
                final SerieEntity serie = new SerieEntity(0);
                serie.localId = in.readInt();
                serie.name = in.readString();
                serie.cover = in.readString();
                serie.group = in.readString();
                serie.category = in.readString();
                serie.providerId = in.readString();
                serie.url = in.readString();
                serie.seasonCount = in.readInt();
                serie.accountId = in.readLong();
                serie.serverId = in.readLong();
                serie.genre = in.readString();
                serie.year = in.readString();
                // Same byte-to-boolean rule as the film favorite flag.
                serie.isFavorite = in.readByte() != 0;
                serie.backdrop = in.readString();
                serie.firstAirYear = in.readInt();
                serie.lastAirYear = in.readInt();
                serie.studio = in.readString();
                serie.network = in.readString();
                serie.country = in.readString();
                serie.sortOrder = in.readInt();
                serie.originalTitle = in.readString();
                serie.director = in.readString();
                // Serie rating is read as an int, while film rating is read as a string.
                serie.rating = in.readInt();
                serie.cast = in.readString();
                serie.plot = in.readString();
                serie.episodeCount = in.readInt();
                serie.createdAt = in.readLong();
                serie.updatedAt = in.readLong();
                // lastWatched, userId and playlistId are the only nullable serie fields.
                serie.lastWatched = (Long) in.readValue(Long.class.getClassLoader());
                serie.tags = in.readString();
                serie.language = in.readString();
                serie.imdbId = in.readString();
                serie.id = in.readInt();
                serie.userId = (Long) in.readValue(Long.class.getClassLoader());
                serie.playlistId = (Long) in.readValue(Long.class.getClassLoader());
                return serie;
        }
    }

    @Override
    public final Object[] newArray(final int size) {
        // The array type follows kind; for example kind 3 with size 2 gives SerieEntity[2].
        return this.kind != 0 ? new SerieEntity[size] : new FilmEntity[size];
    }
}
