/*
 * Saves an episode's playback progress to the local database and, for a watched episode, the
 * series progress too, then notifies the sync manager and the UI. Mode 0 reports a playback end
 * and sends the episode_progress_updated local broadcast itself. Every other mode reports ongoing
 * progress, logs each step and posts a PlaybackTask to the activity's handler instead. User and
 * playlist ids are read from the activity when run executes, not stored at construction.
 */
package app.epg;

import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.remotesync.SyncManager;
import app.remotesync.SyncType;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wave_iptv.entity.EpisodeProgressEntity;
import com.albevo.wave_iptv.entity.SerieProgressEntity;

import java.util.Date;

public final class SaveProgressTask2 implements Runnable {
    private final VideoPlayerActivity activity;
    /**
     * serieId is parsed as an int only for a watched episode; a non-numeric or null value skips
     * the series update but not the episode save.
     */
    private final String episodeId, serieId;
    private final long progress, duration; private final boolean watched;
    /**
     * Season and episode numbers written to the series row; the non-zero modes treat -1 in either
     * as unknown and skip the series update.
     */
    private final int season, episode;
    private final int mode; // 0 = playNewEpisode, autre = savePlaybackProgressWithBroadcast

    public SaveProgressTask2(VideoPlayerActivity act, String epId, long p, long d, boolean w, String sId, int s, int ep, int m) { mode=m; activity=act; episodeId=epId; progress=p; duration=d; watched=w; serieId=sId; season=s; episode=ep; }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                try {
                    AppDatabase db=AppDatabase.getInstance(activity.getApplicationContext());
                    EpisodeProgressEntity prog=new EpisodeProgressEntity(activity.userId, activity.playlistId, episodeId, progress, duration, watched);
                    // The episode row is written first; if this upsert throws, the sync notice and
                    // the broadcast below are skipped.
                    db.episodeProgressDao().upsertProgress(prog);
                    SyncManager.getInstance(activity.getApplicationContext()).notifyChange(activity.userId, activity.playlistId, SyncType.PLAYBACK_END, false);
                    activity.getApplicationContext().getApplicationContext();
                    if (watched) {
                        try {
                            // Example: serieId "42" gives 42, and the row for series 42, this user
                            // and this playlist is read; "0" or a negative id skips the update,
                            // and "abc" or null is logged below.
                            int sId=Integer.parseInt(serieId);
                            if(sId > 0) {
                                SerieProgressEntity serieProg=db.serieProgressDao().findProgress(sId, activity.userId, activity.playlistId);
                                // With no stored row, a new one starts from this season and
                                // episode; an existing row is updated in place and given the
                                // current date as last watched.
                                if(serieProg == null) serieProg=new SerieProgressEntity(activity.userId, activity.playlistId, sId, season, episode, watched);
                                else { serieProg.setLastSeasonWatched(season); serieProg.setLastEpisodeWatched(episode); serieProg.setWatched(watched); serieProg.setLastWatchedDate(new Date()); }
                                db.serieProgressDao().upsertProgress(serieProg);
                                Log.d("VideoPlayerActivity", "(playNewEpisode) SerieProgress mis à jour pour "+sId);
                            }
                        } catch(NumberFormatException e) {
                            Log.e("VideoPlayerActivity", "(playNewEpisode) Err parse SerieID pour SerieProgress: "+serieId);
                        }
                    }
                    Intent prog_intent=new Intent("episode_progress_updated");
                    prog_intent.putExtra("episodeId", episodeId);
                    prog_intent.putExtra("progress", progress);
                    prog_intent.putExtra("duration", duration);
                    prog_intent.putExtra("isWatched", watched);
                    // The broadcast carries the id, progress, duration and watched flag, and goes
                    // out even when the series id failed to parse.
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(prog_intent);
                } catch(Exception e) {}
                break;
            default:
                Log.d("VideoPlayerActivity", new StringBuilder("savePlaybackProgressWithBroadcast (Executor Ep.) - Début sauvegarde pour EpID: ").append(episodeId).append(" User: ").append(activity.userId).append(" Playlist: ").append(activity.playlistId).toString());
                try {
                    AppDatabase db=AppDatabase.getInstance(activity.getApplicationContext());
                    // Non-zero modes build the same episode row as mode 0 but log it before and
                    // after the upsert.
                    EpisodeProgressEntity episodeProgress=new EpisodeProgressEntity(activity.userId, activity.playlistId, episodeId, progress, duration, watched);
                    Log.d("VideoPlayerActivity", "savePlaybackProgressWithBroadcast (Executor Ep.) - Préparation upsert EpisodeProgress: EpID="+episodeProgress.getEpisodeId() +" Prog="+episodeProgress.getProgress() +" Dur="+episodeProgress.getDuration() +" Vu="+episodeProgress.isWatched());
                    db.episodeProgressDao().upsertProgress(episodeProgress);
                    SyncManager.getInstance(activity.getApplicationContext()).notifyChange(activity.userId, activity.playlistId, SyncType.PLAYBACK_PROGRESS, false);
                    activity.getApplicationContext().getApplicationContext();
                    Log.d("VideoPlayerActivity", "savePlaybackProgressWithBroadcast (Executor Ep.) - Upsert EpisodeProgress réussi pour EpID: "+episodeId);
                    // Here the series update also needs a non-null id, and season and episode must
                    // both differ from -1.
                    if(watched && serieId != null && season != -1 && episode != -1) {
                        Log.d("VideoPlayerActivity", "savePlaybackProgressWithBroadcast (Executor Ep.) - Épisode marqué comme vu, mise à jour SerieProgress pour SerieID: "+serieId);
                        try {
                            int sId=Integer.parseInt(serieId);
                            if(sId > 0) {
                                SerieProgressEntity serieProg=db.serieProgressDao().findProgress(sId, activity.userId, activity.playlistId);
                                if(serieProg == null) {
                                    // A new series row is created with watched fixed to true,
                                    // which equals watched in this branch.
                                    serieProg=new SerieProgressEntity(activity.userId, activity.playlistId, sId, season, episode, true);
                                    Log.d("VideoPlayerActivity", "savePlaybackProgressWithBroadcast (Executor Ep.) - Création nouvelle SerieProgress.");
                                } else {
                                    Log.d("VideoPlayerActivity", "savePlaybackProgressWithBroadcast (Executor Ep.) - Mise à jour SerieProgress existante. Ancien: S"+serieProg.getLastSeasonWatched() +"E"+serieProg.getLastEpisodeWatched()+" Vu:" + serieProg.isWatched());
                                    serieProg.setLastSeasonWatched(season); serieProg.setLastEpisodeWatched(episode); serieProg.setWatched(true); serieProg.setLastWatchedDate(new Date());
                                    Log.d("VideoPlayerActivity", "savePlaybackProgressWithBroadcast (Executor Ep.) - Nouveau: S" + serieProg.getLastSeasonWatched() +"E" + serieProg.getLastEpisodeWatched() + " Vu:"+serieProg.isWatched());
                                }
                                Log.d("VideoPlayerActivity", "savePlaybackProgressWithBroadcast (Executor Ep.) - Préparation upsert SerieProgress pour SerieID: "+sId);
                                db.serieProgressDao().upsertProgress(serieProg);
                                Log.d("VideoPlayerActivity", "savePlaybackProgressWithBroadcast (Executor Ep.) - Upsert SerieProgress réussi pour SerieID: "+sId);
                            }
                        } catch(NumberFormatException e) {
                            Log.e("VideoPlayerActivity", "savePlaybackProgressWithBroadcast (Executor Ep.) - Impossible de parser serieId pour mettre à jour SerieProgress: "+serieId);
                        }
                    }
                    // The follow-up task is posted after both upserts succeed or the id fails to
                    // parse; a database exception skips it and is logged below.
                    activity.handler.post(new PlaybackTask(activity, episodeId, progress, duration, watched));
                } catch(Exception e) {
                    Log.e("VideoPlayerActivity", "savePlaybackProgressWithBroadcast (Executor Ep.) - Erreur sauvegarde BDD", e);
                }
                // This end line is logged on success and on failure alike.
                Log.d("VideoPlayerActivity", "savePlaybackProgressWithBroadcast (Executor Ep.) - Fin sauvegarde pour EpID: "+episodeId);
                break;
        }
    }
}
