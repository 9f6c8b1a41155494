package app.async.callbacks;

import android.text.TextUtils;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.Tracks;

import com.albevo.wave_iptv.VideoPlayerActivity;
import com.google.common.collect.ImmutableList;

import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.viewmodels.AddPlaylistViewModel;

import java.util.Date;

import app.playlist.SaveResult;

/**
 * Posted work of the add-playlist form and of the VOD player, by kind.
 * Kind 0: saves the add-playlist form as a new, inactive playlist of the view model's user, on the
 * view model's executor; the result goes to the view model's save-result event.
 * Kind 2: the subtitle track remembered for the content is chosen again. The text track whose id
 * matches wins; else the one matching language, label and MIME type; else the first one in the
 * language. The stored role and selection flags, when there are some, must match too. With no
 * match the player's own choice stays.
 */
public final class PlaylistActionTask implements Runnable {
    public final int kind;
    // kind 0
    public AddPlaylistViewModel viewModel;
    public String type;
    public String name;
    public String url;
    public String username;
    public String password;
    public String epgUrl;
    // kind 2
    public VideoPlayerActivity activity;
    public String trackId;
    public String language;
    public String label;
    public String mimeType;
    public Integer roleFlags;
    public Integer selectionFlags;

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

    public PlaylistActionTask(VideoPlayerActivity activity, String trackId, String language, String label,
                              String mimeType, Integer roleFlags, Integer selectionFlags, int kind) {
        this.activity = activity;
        this.trackId = trackId;
        this.language = language;
        this.label = label;
        this.mimeType = mimeType;
        this.roleFlags = roleFlags;
        this.selectionFlags = selectionFlags;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 2) {
            restoreSubtitleTrack();
            return;
        }
        if (kind != 0) {
            throw new IllegalStateException("PlaylistActionTask kind " + kind + " is not written");
        }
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
            vm.messageEvent.postValue(playlistId == -1L
                    ? new SaveResult(false, userId, -1L, "insert failed")
                    : new SaveResult(true, userId, playlistId, null));
        } catch (Exception e) {
            vm.messageEvent.postValue(new SaveResult(false, userId, -1L, String.valueOf(e.getMessage())));
        } finally {
            vm.isLoading.postValue(Boolean.FALSE);
        }
    }

    private void restoreSubtitleTrack() {
        if (activity.player == null) {
            return;
        }
        Tracks.Group bestGroup = null;
        int bestIndex = -1;
        int bestScore = 0;
        for (Tracks.Group group : activity.player.getCurrentTracks().getGroups()) {
            if (group.getType() != C.TRACK_TYPE_TEXT) continue;
            for (int i = 0; i < group.length; i++) {
                if (!group.isTrackSupported(i)) continue;
                int score = score(group.getTrackFormat(i));
                if (score > bestScore) {
                    bestScore = score;
                    bestGroup = group;
                    bestIndex = i;
                }
            }
        }
        if (bestGroup == null) {
            return;
        }
        activity.player.setTrackSelectionParameters(activity.player.getTrackSelectionParameters()
                .buildUpon()
                .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
                .setOverrideForType(new TrackSelectionOverride(bestGroup.getMediaTrackGroup(), ImmutableList.of(bestIndex)))
                .build());
    }

    /** 3 same id, 2 same language, label and MIME type, 1 same language; 0 no match. */
    int score(Format format) {
        if (roleFlags != null && format.roleFlags != roleFlags) return 0;
        if (selectionFlags != null && format.selectionFlags != selectionFlags) return 0;
        if (!TextUtils.isEmpty(trackId) && TextUtils.equals(trackId, format.id)) return 3;
        if (TextUtils.isEmpty(language) || !TextUtils.equals(language, format.language)) return 0;
        if (TextUtils.equals(label, format.label) && TextUtils.equals(mimeType, format.sampleMimeType)) return 2;
        return 1;
    }
}
