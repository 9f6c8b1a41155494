/*
 * Runs one of two unrelated jobs, chosen by kind. Kind 0 saves an edited playlist for
 * EditPlaylistViewModel. For an "id" playlist whose login changed, it first checks the new
 * credentials with a blocking account-info call. It then rewrites the stored PlaylistEntity,
 * writes it to the DAO only if a field differs, passes the EPG URL to the importer and requests a
 * sync when that URL changed. Any other kind reads the current program of a channel and hands it,
 * with the given views, to a ProgramInfoUpdater on the UI thread. The generic constructor slots
 * carry Strings for the save and views for the program refresh.
 */
package app.async.callbacks;

import android.text.TextUtils;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.viewmodels.EditPlaylistViewModel;

import app.api.IptvApi;
import app.epg.ProgramInfoUpdater;
import app.remotesync.SyncManager;
import app.remotesync.SyncType;
import app.session.SessionManager;

import java.io.Serializable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public final class EditPlaylistTask implements Runnable {
    /**
     * 0 selects the playlist save; every other value selects the program-info refresh.
     */
    public final int kind;
    public final Object model;
    public final Serializable value;
    /**
     * For the save, serverUrl through name hold Strings and value holds the playlist type. For the
     * refresh they hold TextViews and a ProgressBar, and value holds the channel.
     */
    public final Object serverUrl;
    public final Object username;
    public final Object password;
    public final Object m3uUrl;
    public final Object epgUrl;
    public final Object name;

    public EditPlaylistTask(Object model, Serializable value, Object serverUrl, Object username, Object password, Object m3uUrl, Object epgUrl, Object name, int kind) {
        this.kind = kind;
        this.model = model;
        this.value = value;
        this.serverUrl = serverUrl;
        this.username = username;
        this.password = password;
        this.m3uUrl = m3uUrl;
        this.epgUrl = epgUrl;
        this.name = name;
    }

    @Override
    public final void run() {
        Object m3uUrl = this.m3uUrl;
        Object password = this.password;
        Object username = this.username;
        Object serverUrl = this.serverUrl;
        Object name = this.name;
        Object epgUrl = this.epgUrl;
        Serializable value = this.value;
        Object model = this.model;
        switch (this.kind) {
            case 0: {
                String type = (String) value;
                String playlistName = (String) name;
                EditPlaylistViewModel viewModel = (EditPlaylistViewModel) model;
                MutableLiveData messageEvent = viewModel.messageEvent;
                SessionManager preferences = viewModel.preferences;
                MutableLiveData saveEvent = viewModel.saveEvent;
                MutableLiveData isLoading = viewModel.isLoading;
                try {
                    // The edit compares against the playlist the view model loaded earlier.
                    // Without it, the catch below reports this message and nothing is saved.
                    if (viewModel.playlist == null) {
                        throw new IllegalStateException(viewModel.getApplication().getString(R.string.error_playlist_originale_non_chargee));
                    }
                    // The comparison ignores case, so "ID" also takes the credential path.
                    boolean isId = "id".equalsIgnoreCase(type);
                    String newServerUrl = (String) serverUrl;
                    String newUsername = (String) username;
                    String newPassword = (String) password;
                    String newM3uUrl = (String) m3uUrl;
                    String newEpgUrl = (String) epgUrl;
                    // Credentials are verified only when the server, username or password differs
                    // from the stored value. An unchanged login is saved without any network call.
                    if (isId) {
                        if (!TextUtils.equals(viewModel.playlist.getServerUrl(), newServerUrl) || !TextUtils.equals(viewModel.playlist.getUsername(), newUsername) || !TextUtils.equals(viewModel.playlist.getPassword(), newPassword)) {
                            IptvApi api = new IptvApi(newServerUrl, newUsername, newPassword);
                            CompletableFuture accountInfoFuture = api.getAccountInfo();
                            try {
                                // Blocks this thread for up to 15 seconds. A timeout, a failure or
                                // a response without a user_info key all reach the catch, which
                                // posts the verification error and returns before anything is
                                // written.
                                JSONObject accountResponse = (JSONObject) accountInfoFuture.get(15L, TimeUnit.SECONDS);
                                api.shutdown();
                                if (accountResponse == null || !accountResponse.has("user_info")) {
                                    throw new Exception(viewModel.getApplication().getString(R.string.error_echec_authentification_id_edit));
                                }
                            } catch (Exception e) {
                                // Shut down here too, because failures thrown by get skip the
                                // shutdown above.
                                api.shutdown();
                                // This early exit posts no messageEvent, unlike the general
                                // failure path further down.
                                saveEvent.postValue(String.format(viewModel.getApplication().getString(R.string.error_echec_verification_format), e.getMessage()));
                                isLoading.postValue(false);
                                return;
                            }
                        }
                    } else if ("M3U_URL".equalsIgnoreCase(type)) {
                        if (TextUtils.equals(viewModel.playlist.getServerUrl(), newM3uUrl) && TextUtils.equals(viewModel.playlist.getEpgUrl(), newEpgUrl)) {
                        }
                    }
                    PlaylistEntity updatedPlaylist = viewModel.playlist;
                    // Non-short-circuit | makes every comparison run. A differing trimmed name or
                    // type already marks the playlist as changed.
                    boolean changed = false | (!TextUtils.equals(updatedPlaylist.getName(), playlistName.trim())) | (!TextUtils.equals(viewModel.playlist.getType(), type));
                    // Only an "id" playlist takes the server field. Any other type stores its M3U
                    // URL in the server-URL slot and gets null username and password.
                    String finalServerUrl = "id".equalsIgnoreCase(type) ? newServerUrl : newM3uUrl;
                    changed |= !TextUtils.equals(viewModel.playlist.getServerUrl(), finalServerUrl);
                    String finalUsername = "id".equalsIgnoreCase(type) ? newUsername : null;
                    String finalPassword = "id".equalsIgnoreCase(type) ? newPassword : null;
                    // Type "M3U" keeps the EPG URL even when it is empty; other types keep it only
                    // when non-empty. For example, an "M3U_URL" or "id" playlist with an empty EPG
                    // field stores null.
                    String finalEpgUrl = "M3U".equalsIgnoreCase(type) || !TextUtils.isEmpty(newEpgUrl) ? newEpgUrl : null;
                    // Computed before the setters below because updatedPlaylist is the same object
                    // as viewModel.playlist; afterwards the old EPG URL would already be
                    // overwritten.
                    boolean epgUnchanged = TextUtils.equals(viewModel.playlist.getEpgUrl(), finalEpgUrl);
                    changed |= !TextUtils.equals(viewModel.playlist.getUsername(), finalUsername) | !TextUtils.equals(viewModel.playlist.getPassword(), finalPassword) | !TextUtils.equals(viewModel.playlist.getEpgUrl(), finalEpgUrl);
                    updatedPlaylist.setName(playlistName.trim());
                    updatedPlaylist.setType(type);
                    updatedPlaylist.setServerUrl(finalServerUrl);
                    updatedPlaylist.setUsername(finalUsername);
                    updatedPlaylist.setPassword(finalPassword);
                    updatedPlaylist.normalizeTypeFromCredentials();
                    updatedPlaylist.setEpgUrl(finalEpgUrl);
                    // The DAO write happens only when something differed, but the importer
                    // receives the EPG URL on every save.
                    if (changed) {
                        viewModel.playlistDao.updatePlaylist(updatedPlaylist);
                    }
                    viewModel.playlistImporter.updateEpgUrl(updatedPlaylist.getUserOwnerId(), updatedPlaylist.getPlaylistId(), updatedPlaylist.getEpgUrl());
                    // A changed EPG URL requests a GENERAL sync for this playlist, passing true as
                    // the last argument.
                    if (!epgUnchanged) {
                        SyncManager syncManager = SyncManager.getInstance(viewModel.getApplication().getApplicationContext());
                        syncManager.requestSync(updatedPlaylist.getUserOwnerId(), updatedPlaylist.getPlaylistId(), SyncType.GENERAL, true);
                    }
                    if (updatedPlaylist.getPlaylistId() == preferences.getActivePlaylistId()) {
                        preferences.setActivePlaylistId(updatedPlaylist.getPlaylistId());
                    }
                    isLoading.postValue(false);
                    // Success clears isLoading and then posts messageEvent true. The catch below
                    // posts false and puts the formatted error on saveEvent.
                    messageEvent.postValue(true);
                    return;
                } catch (Exception e) {
                    Log.e("EditPlaylistVM", "Erreur lors de la sauvegarde de la playlist", e);
                    saveEvent.postValue(String.format(viewModel.getApplication().getString(R.string.error_sauvegarde_format), e.getMessage()));
                    isLoading.postValue(false);
                    messageEvent.postValue(false);
                    return;
                }
            }
            default: {
                int[] intConstants = VideoPlayerActivity_TV.intConstants;
                VideoPlayerActivity_TV activity = (VideoPlayerActivity_TV) model;
                ChaineTVEntity channel = (ChaineTVEntity) value;
                // getCurrentProgram runs on this task's thread; only the view work is moved to the
                // UI thread.
                com.albevo.wave_iptv.EPGEntity currentProgram = activity.getCurrentProgram(channel);
                // Slot mapping: serverUrl, username, password and m3uUrl are the first to fourth
                // TextViews, epgUrl is the ProgressBar and name is the last TextView.
                ProgressBar progressBar = (ProgressBar) epgUrl;
                TextView lastTextView = (TextView) name;
                TextView firstTextView = (TextView) serverUrl;
                TextView secondTextView = (TextView) username;
                TextView thirdTextView = (TextView) password;
                TextView fourthTextView = (TextView) m3uUrl;
                activity.runOnUiThread(new ProgramInfoUpdater(activity, channel, currentProgram, firstTextView, secondTextView, thirdTextView, fourthTextView, progressBar, lastTextView));
                return;
            }
        }
    }

}
