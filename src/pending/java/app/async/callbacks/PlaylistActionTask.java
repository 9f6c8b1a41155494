package app.async.callbacks;

import android.text.TextUtils;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.Tracks;

import com.albevo.wave_iptv.VideoPlayerActivity;
import com.google.common.collect.ImmutableList;

/**
 * Posted work of the VOD player. Kind 2: the subtitle track remembered for the content is chosen
 * again. The text track whose id matches wins; else the one matching language, label and MIME
 * type; else the first one in the language. The stored role and selection flags, when there are
 * some, must match too. With no match the player's own choice stays.
 */
public final class PlaylistActionTask implements Runnable {
    public final VideoPlayerActivity activity;
    public final String trackId;
    public final String language;
    public final String label;
    public final String mimeType;
    public final Integer roleFlags;
    public final Integer selectionFlags;
    public final int kind;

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
        if (kind != 2) {
            throw new IllegalStateException("PlaylistActionTask kind " + kind + " is not written");
        }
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
