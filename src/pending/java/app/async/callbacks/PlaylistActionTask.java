package app.async.callbacks;

import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.viewmodels.AddPlaylistViewModel;

import java.util.Date;

import app.playlist.SaveResult;

/**
 * Saves the add-playlist form as a new, inactive playlist of the view model's user, on the view
 * model's executor; the result goes to the view model's save-result event.
 */
public final class PlaylistActionTask implements Runnable {
    public final AddPlaylistViewModel viewModel;
    public final String type;
    public final String name;
    public final String url;
    public final String username;
    public final String password;
    public final String epgUrl;
    public final int kind;

    public PlaylistActionTask(AddPlaylistViewModel viewModel, String type, String name, String url,
                              String username, String password, String epgUrl, int kind) {
        this.viewModel = viewModel;
        this.type = type;
        this.name = name;
        this.url = url;
        this.username = username;
        this.password = password;
        this.epgUrl = epgUrl;
        this.kind = kind;
    }

    @Override
    public void run() {
        AddPlaylistViewModel vm = viewModel;
        long userId = vm.userId;
        try {
            PlaylistEntity playlist = new PlaylistEntity();
            playlist.setUserOwnerId(userId);
            playlist.setName(name);
            playlist.setType(type);
            playlist.setServerUrl(url);
            playlist.setUsername(username);
            playlist.setPassword(password);
            playlist.setEpgUrl(epgUrl == null || epgUrl.trim().isEmpty() ? null : epgUrl.trim());
            playlist.setActive(false);
            playlist.setDisplayOrder(vm.playlistDao.getNextDisplayOrder(userId));
            playlist.setAddedDate(new Date());
            long playlistId = vm.playlistDao.insertPlaylist(playlist);
            vm.playlistId = playlistId;
            vm.messageEvent.i(playlistId == -1L
                    ? new SaveResult(false, userId, -1L, "insert failed")
                    : new SaveResult(true, userId, playlistId, null));
        } catch (Exception e) {
            vm.messageEvent.i(new SaveResult(false, userId, -1L, String.valueOf(e.getMessage())));
        } finally {
            vm.isLoading.i(Boolean.FALSE);
        }
    }
}
