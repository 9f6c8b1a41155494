/*
 * Kotlin callback that receives the GroupEntity chosen for a film or series in the films screen.
 * It reads the active user and playlist ids from the session, using -1 when there is no session.
 * When both ids are set, it schedules DatabaseUpdateTask on the background executor with the
 * group, both ids, the query and the item's id. Otherwise it runs FilmsActivityTask action 14 on
 * the UI thread. It returns Unit in every case.
 */
package app.epg;

import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.entity.GroupEntity;

import app.session.SessionManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class GroupEntityHandler implements Function1 {
    public final FilmsActivity activity;
    public final Object item;
    public final String query;

    public GroupEntityHandler(FilmsActivity filmsActivity, Object item, String query) {
        this.activity = filmsActivity;
        this.item = item;
        this.query = query;
    }

    @Override
    public final Object invoke(Object obj) {
        GroupEntity groupEntity = (GroupEntity) obj;
        FilmsActivity filmsActivity = this.activity;
        SessionManager sessionManager = filmsActivity.playlistProvider;
        long activeUserId = sessionManager != null ? sessionManager.getActiveUserId() : -1L;
        SessionManager playlistSession = filmsActivity.playlistProvider;
        long activePlaylistId = playlistSession != null ? playlistSession.getActivePlaylistId() : -1L;
        if (activeUserId != -1 && activePlaylistId != -1) {
            Object selected = this.item;
            long itemId;
            // Films supply id and series supply localId; any other item type returns without
            // scheduling anything.
            if (selected instanceof FilmEntity) {
                itemId = ((FilmEntity) selected).id;
            } else if (selected instanceof SerieEntity) {
                itemId = ((SerieEntity) selected).localId;
            } else {
                return Unit.INSTANCE;
            }
            filmsActivity.backgroundExecutor.execute(new DatabaseUpdateTask(filmsActivity, groupEntity, activeUserId, activePlaylistId, this.query, itemId));
        } else {
            filmsActivity.runOnUiThread(new FilmsActivityTask(filmsActivity, 14));
        }
        return Unit.INSTANCE;
    }
}
