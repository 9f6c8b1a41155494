package app.async.callbacks;

import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import app.epg.EpgProgressState;
import app.session.SessionManager;
import app.session.SessionManagerTask;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.entity.GroupEntity;

/**
 * The shrunk build's shared one-argument function; kind selects it:
 * 5, 7 the tvg id of a favourites row's channel (the key its guide data is looked up by);
 * 6 the channel key of a guide entry; 10 the name a group is shown with (custom name, else the
 * original one); 13 a new list for a map slot; 16 a session manager to the future of its start
 * check (SessionManagerTask mode 0, on the manager's executor);
 * 9, 11, 12, 17, 18 an error of a details request, which is logged and turned into a null result so
 * the chain completes.
 */
public final class ResultMapper implements Function {
    public final int kind;

    public ResultMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object value) {
        switch (kind) {
            case 5:
            case 7:
                return ((EpgProgressState) value).channel.tvgId;
            case 6:
                return ((EPGEntity) value).channel;
            case 10: {
                GroupEntity group = (GroupEntity) value;
                String name = group.customName;
                if (name == null || name.isEmpty()) name = group.originalName;
                return name == null ? "" : name;
            }
            case 13:
                return new ArrayList();
            case 16: {
                SessionManager manager = (SessionManager) value;
                return CompletableFuture.supplyAsync(new SessionManagerTask(manager, 0), manager.executor);
            }
            case 9:
                Log.e("FilmDetailsActivity", "Film details request failed", (Throwable) value);
                return null;
            case 11:
            case 17:
                Log.e("FilmsActivity", "VOD info request failed", (Throwable) value);
                return null;
            case 12:
            case 18:
                Log.e("FilmsActivity", "Series info request failed", (Throwable) value);
                return null;
            default:
                throw new IllegalArgumentException("ResultMapper: unknown kind " + kind);
        }
    }
}
