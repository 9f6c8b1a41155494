/*
 * Holds one recording of an EPG programme: channel and programme details, scheduled times with
 * start and end padding in minutes, separate effective times, source, playback and output
 * locations, an HLS flag, byte count, status text and lifecycle timestamps.
 */
package com.albevo.wave_iptv.entity;

public class RecordingEntity {
    public long id;
    public long userId;
    public long playlistId;
    public long groupId;
    public boolean isCustomGroupContext;

    public long epgProgramId;
    public String title;
    public String description;
    public int channelId;
    public String channelName;
    public String channelLogoUrl;
    public String channelTvgId;
    public String programIconUrl;

    public long programStartUtcMillis;
    public long programEndUtcMillis;
    public int startPaddingMinutes;
    public int endPaddingMinutes;
    public long effectiveStartUtcMillis;
    public long effectiveEndUtcMillis;

    public String sourceUrl;
    public String playbackUri;
    public String outputPath;

    public boolean isHls;
    public long bytesRecorded;

    public String status;
    public String note;
    public String failureReason;

    public long createdAt;
    public long startedAt;
    public long completedAt;
    public long updatedAt;

    /** The output file's name (the last part of outputPath), or null with no output yet. */
    public String getFileName() {
        if (outputPath == null || outputPath.isEmpty()) return null;
        // Takes everything after the last '/', e.g. "rec/show.ts" gives "show.ts"; with no '/',
        // lastIndexOf returns -1 and the whole path is returned.
        return outputPath.substring(outputPath.lastIndexOf('/') + 1);
    }
}
