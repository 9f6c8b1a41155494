/*
 * Tells RecyclerView's DiffUtil how two list snapshots line up, in one of two modes. Mode 0
 * compares mixed media items: stableKey gives their identity and equals compares their contents.
 * Any other mode compares user lists that carry one extra trailing row past the stored users.
 * There, a position at or past a list's end stands for that row, which matches only the other
 * list's trailing row. DiffUtil asks for both sizes and then queries pairs of positions, so the
 * size methods and the position checks must stay in step.
 */
package app.epg;

import androidx.recyclerview.widget.DiffUtil;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.entity.UserEntity;

import java.util.ArrayList;

public final class DiffCallback extends DiffUtil.Callback {
    public final int mode;
    public final ArrayList oldItems;
    public final ArrayList newItems;

    public DiffCallback(ArrayList oldItems, ArrayList newItems, int mode) {
        this.mode = mode;
        this.oldItems = oldItems;
        this.newItems = newItems;
    }

    /**
     * Builds an identity string from a type prefix, two time or position fields and the item id,
     * so items of different types never collide even when their ids are equal. A null item throws
     * on hashCode. An unrecognised type falls back to its hash code, so two such items match only
     * when those hashes are equal.
     */
    public static String stableKey(Object item) {
        if (item instanceof FilmEntity) {
            FilmEntity film = (FilmEntity) item;
            return "film_" + film.startTime + "_" + film.endTime + "_" + film.id;
        }

        if (item instanceof SerieEntity) {
            SerieEntity serie = (SerieEntity) item;
            return "serie_" + serie.createdAt + "_" + serie.updatedAt + "_" + serie.localId;
        }

        if (item instanceof ChaineTVEntity) {
            ChaineTVEntity channel = (ChaineTVEntity) item;
            return "channel_" + channel.playlistId + "_" + channel.position + "_" + channel.channelId;
        }

        if (item instanceof EPGEntity) {
            EPGEntity epg = (EPGEntity) item;
            // A program row without a database id uses -1, which leaves rowId as the only field
            // that tells such rows apart.
            long id = epg.dbId != null
                    ? epg.dbId
                    : -1L;
            return "program_" + id + "_" + epg.rowId;
        }

        if (item instanceof SearchHit) {
            SearchHit hit = (SearchHit) item;
            long key1 = hit.endTime;
            long key2 = hit.startTime;
            Object payload = hit.payload;

            // When the hit has no positive end time, both keys come from its payload. Example: a
            // hit with type T, id 5, startTime 0 and endTime 0 whose payload is a film with
            // startTime 100 and endTime 200 gives T_100_200_5. A program payload replaces only
            // key1, so key2 keeps the hit's own start time.
            if (key1 <= 0L && payload instanceof FilmEntity) {
                FilmEntity film = (FilmEntity) payload;
                key1 = film.endTime;
                key2 = film.startTime;
            } else if (key1 <= 0L && payload instanceof SerieEntity) {
                SerieEntity serie = (SerieEntity) payload;
                key1 = serie.updatedAt;
                key2 = serie.createdAt;
            } else if (key1 <= 0L && payload instanceof ChaineTVEntity) {
                ChaineTVEntity channel = (ChaineTVEntity) payload;
                key1 = channel.position;
                key2 = channel.playlistId;
            } else if (key1 <= 0L && payload instanceof EPGEntity) {
                EPGEntity epg = (EPGEntity) payload;
                key1 = epg.dbId != null ? epg.dbId : -1L;
            }

            return hit.type + "_" + key2 + "_" + key1 + "_" + hit.id;
        }

        return "unknown_" + item.hashCode();
    }

    @Override
    public final boolean areContentsTheSame(int oldPos, int newPos) {
        switch (this.mode) {
            case 0:
                Object oldItem = this.oldItems.get(oldPos);
                Object newItem = this.newItems.get(newPos);
                return oldItem.equals(newItem);
            default:
                int ovr = 0;
                int nvr = 0;
                ovr = oldItems.size() <= oldPos ? 1 : 0;
                nvr = newItems.size() <= newPos ? 1 : 0;
                // Both positions hold real users. They match only when the id, name and avatar are
                // all equal, and a null name or avatar matches only null.
                if (!(ovr != 0) && !(nvr != 0)) {
                    UserEntity oldUser = (UserEntity) oldItems.get(oldPos);
                    UserEntity newUser = (UserEntity) newItems.get(newPos);
                    if ((oldUser.getUserId() == newUser.getUserId()) &&
                            ((oldUser.getName() == null ? newUser.getName() == null :
                                    oldUser.getName().equals(newUser.getName()))) &&
                            (oldUser.getAvatar() == null ? newUser.getAvatar() == null :
                                    oldUser.getAvatar().equals(newUser.getAvatar()))) {
                        return true;
                    }
                } else {
                    // At least one position is a trailing row. Equal flags mean both are, so the
                    // two extra rows count as unchanged.
                    if (ovr == nvr) return true;
                }
                return false;
        }
    }

    @Override
    public final boolean areItemsTheSame(int oldPos, int newPos) {
        switch (this.mode) {
            case 0:
                String oldKey = DiffCallback.stableKey(this.oldItems.get(oldPos));
                return oldKey.equals(DiffCallback.stableKey(this.newItems.get(newPos)));
            default:
                // Example: 2 old users and 3 new users report sizes 3 and 4. Old position 2 and
                // new position 3 are both trailing rows and match, while old 2 against new 1 does
                // not.
                int ovr = oldItems.size() <= oldPos ? 1 : 0;
                int nvr = newItems.size() <= newPos ? 1 : 0;
                if (!(ovr != 0) && !(nvr != 0)) {
                    UserEntity oldUser = (UserEntity) oldItems.get(oldPos);
                    return ((UserEntity) newItems.get(newPos)).getUserId() == oldUser.getUserId();
                }
                if (ovr != nvr) return false;
                return true;
        }
    }

    @Override
    public final int getNewListSize() {
        switch (this.mode) {
            case 0:
                return this.newItems.size();
            default:
                // The extra one is the trailing row past the stored users, and getOldListSize adds
                // the same row so both lists agree.
                return this.newItems.size() + 1;
        }
    }

    @Override
    public final int getOldListSize() {
        switch (this.mode) {
            case 0:
                return this.oldItems.size();
            default:
                return this.oldItems.size() + 1;
        }
    }
}
