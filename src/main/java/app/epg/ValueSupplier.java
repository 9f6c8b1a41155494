/*
 * Produces one of two values, chosen by id, by doing a blocking lookup when get is called. With id
 * 0, param is a ChannelEntry and the result is a trailer key from TmdbApi, or null or empty when
 * none is found. With any other id, param is a group name and the result is that group's id in the
 * active playlist, or -1L.
 */
package app.epg;

import android.text.TextUtils;
import android.util.Log;

import app.api.TmdbApi;
import app.remotesync.HashUtils;
import app.zalririx.ChannelEntry;
import app.session.SessionManager;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.BaseActivity;
import com.albevo.wave_iptv.ContentMoreInfoActivity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.entity.GroupEntity;

import java.util.function.Supplier;

public final class ValueSupplier implements Supplier {

    public final BaseActivity activity;
    public final Object param;
    public final int id;

    public ValueSupplier(BaseActivity activity, Object param,int id) {
        this.id = id;
        this.activity = activity;
        this.param = param;
    }

    @Override
    public final Object get() {
      // The activity is cast to ContentMoreInfoActivity for case 0 and to FilmsActivity otherwise,
      // so id must match the kind of activity given.
      switch (this.id){
          case 0:
              ContentMoreInfoActivity moreInfoActivity = (ContentMoreInfoActivity)this.activity;
              String locale = moreInfoActivity.currentLocale().toLanguageTag();
              int waveMatchId = ((ChannelEntry)this.param).type;
              String waveUniqueId = HashUtils.mediaType(waveMatchId);
              String result = TmdbApi.fetchTrailerKey(((ChannelEntry)this.param).tmdbId, waveUniqueId, locale);
              // The en-US retry is skipped when the locale is empty or already en-US, ignoring
              // case.
              if (TextUtils.isEmpty(result) && !TextUtils.isEmpty(locale) && !"en-US".equalsIgnoreCase(locale)) {
                  waveUniqueId = HashUtils.mediaType(waveMatchId);
                  result = TmdbApi.fetchTrailerKey(((ChannelEntry)this.param).tmdbId, waveUniqueId, "en-US");
              }
              boolean bl = TextUtils.isEmpty(result);
              // A last try with a null locale runs whenever the key is still empty, including
              // after the en-US retry.
              if (bl) {
                  waveUniqueId = HashUtils.mediaType(waveMatchId);
                  result = TmdbApi.fetchTrailerKey(((ChannelEntry)this.param).tmdbId, waveUniqueId, null);
              }
              return result;
          default:
              FilmsActivity filmsActivity = (FilmsActivity)this.activity;
              String decodedGroupName = (String)this.param;
              try {
                  long playlistId = SessionManager.getInstance(filmsActivity).getActivePlaylistId();
                  // With no active playlist, -1L is returned without querying the database.
                  if (playlistId == -1L) {
                      return -1L;
                  }
                  java.util.ArrayList<GroupEntity> named = AppDatabase.getInstance(filmsActivity.getApplicationContext())
                          .groupDao().findAllByName(playlistId, decodedGroupName);
                  // When several groups share the name, the first one returned by the query is
                  // used.
                  GroupEntity byName = named.isEmpty() ? null : named.get(0);
                  if (byName != null) {
                      return byName.getId();
                  }
              } catch (Exception e) {
                  Log.w("FadeMove", "refreshCurrentGroup: impossible de rÃ©soudre l'ID du groupe " + decodedGroupName, e);
              }
              // Reached when no group matches or the lookup throws. Both give -1L, the same value
              // as no playlist.
              return -1L;
      }

    }
}
