/*
 * Holds one series episode as a plain record. Most text fields start as "" and their setters turn
 * null into "", and the getters return "" for a null field. Several column setters also write a
 * second field: setId fills remoteId, setSeason seasonNumber, setEpisodeNum episodeNumber,
 * setDurationSecs durationSec and setSerie_id name, so code reading either name sees the same
 * value. Only these setters keep the pairs in step; assigning the public fields directly does not.
 */
package com.albevo.wave_iptv;

public class EpisodeEntity {

    /**
     * Filled by setId; stays null when only the id field is assigned directly.
     */
    public String remoteId;
    public Long channelId;
    public Long seriesId;
    /** The episode's stream and its series' title, beside seriesId in the player's series lookups (unset: the series id finds it). */
    public Long streamId;
    public String seriesTitle;
    public int seasonNumber;
    public int totalSec;
    public int progressSec;
    public int episodeNumber;
    public int durationSec;
    public int releaseYear;
    public int sortOrder;
    public int position;
    public long updatedAt;
    public long lastWatchedAt;
    public boolean watched;
    /**
     * The "" defaults keep a fresh entity's getters from returning null, and each getter checks
     * again because these public fields can still be set to null directly.
     */
    public String name = "";
    public String filePath = "";
    public String title = "";
    public String subtitle = "";
    public String summary = "";
    public String notes = "";
    public String genre = "";
    public String imageUrl = "";
    public String posterUrl = "";
    public String sourceUrl = "";
    public String language = "";
    public String status = "";

    public final String getPosterUrl() {
        return posterUrl == null ? "" : posterUrl;
    }

    public final String getTitle() {
        return title == null ? "" : title;
    }

    public final String getStatus() {
        return status == null ? "" : status;
    }

    public final String getSourceUrl() {
        return sourceUrl == null ? "" : sourceUrl;
    }

    public final String getSubtitle() {
        return subtitle == null ? "" : subtitle;
    }

    public final String getName() {
        return name == null ? "" : name;
    }

    /**
     * Returns the same value as getName; after setSerie_id both give the series id text.
     */
    public final String getEpisodeName() {
        return name == null ? "" : name;
    }

    public final String getLanguage() {
        return language == null ? "" : language;
    }

    public final String getFilePath() {
        return filePath == null ? "" : filePath;
    }

    public final void setPosterUrl(String posterUrl) {
        this.posterUrl = posterUrl == null ? "" : posterUrl;
    }

    /**
     * genre, imageUrl, summary and notes have null-safe setters but no getters here, so they are
     * read through their public fields.
     */
    public final void setGenre(String genre) {
        this.genre = genre == null ? "" : genre;
    }

    public final void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl == null ? "" : imageUrl;
    }

    public final void setTitle(String title) {
        this.title = title == null ? "" : title;
    }

    public final void setStatus(String status) {
        this.status = status == null ? "" : status;
    }

    public final void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl == null ? "" : sourceUrl;
    }

    public final void setSubtitle(String subtitle) {
        this.subtitle = subtitle == null ? "" : subtitle;
    }

    public final void setName(String name) {
        this.name = name == null ? "" : name;
    }

    public final void setLanguage(String language) {
        this.language = language == null ? "" : language;
    }

    public final void setFilePath(String filePath) {
        this.filePath = filePath == null ? "" : filePath;
    }

    public final void setSummary(String summary) {
        this.summary = summary == null ? "" : summary;
    }

    public final void setNotes(String notes) {
        this.notes = notes == null ? "" : notes;
    }

    // Room columns of the DAO (read and written by the _Impl classes)
    public Long playlistId;
    public Long userId;
    private String added;
    public String getAdded() { return added; }
    public void setAdded(String value) { this.added = value; }
    private int audioBitrate;
    public int getAudioBitrate() { return audioBitrate; }
    public void setAudioBitrate(int value) { this.audioBitrate = value; }
    private int audioChannels;
    public int getAudioChannels() { return audioChannels; }
    public void setAudioChannels(int value) { this.audioChannels = value; }
    private String audioCodec;
    public String getAudioCodec() { return audioCodec; }
    public void setAudioCodec(String value) { this.audioCodec = value; }
    private String audioLanguage;
    public String getAudioLanguage() { return audioLanguage; }
    public void setAudioLanguage(String value) { this.audioLanguage = value; }
    private int bitrate;
    public int getBitrate() { return bitrate; }
    public void setBitrate(int value) { this.bitrate = value; }
    private String containerExtension;
    public String getContainerExtension() { return containerExtension; }
    public void setContainerExtension(String value) { this.containerExtension = value; }
    private String directSource;
    public String getDirectSource() { return directSource; }
    public void setDirectSource(String value) { this.directSource = value; }
    public String duration;
    public String getDuration() { return duration; }
    public void setDuration(String value) { this.duration = value; }
    /**
     * Public, so assigning it directly skips the durationSec copy that setDurationSecs makes.
     */
    public int durationSecs;
    public int getDurationSecs() { return durationSecs; }
    /** The player's episode panel reads the same duration as durationSec. */
    public void setDurationSecs(int value) { this.durationSecs = value; this.durationSec = value; }
    private long episodeDuration;
    public long getEpisodeDuration() { return episodeDuration; }
    public void setEpisodeDuration(long value) { this.episodeDuration = value; }
    /**
     * Public, so assigning it directly skips the episodeNumber copy that setEpisodeNum makes.
     */
    public int episodeNum;
    public int getEpisodeNum() { return episodeNum; }
    public void setEpisodeNum(int value) { this.episodeNum = value; this.episodeNumber = value; }
    private long episodeProgress;
    public long getEpisodeProgress() { return episodeProgress; }
    public void setEpisodeProgress(long value) { this.episodeProgress = value; }
    /**
     * The id as text; setId also copies it to remoteId.
     */
    public String id;
    public String getId() { return id; }
    /** The first commit's readers (the adapters, the player's end of episode, the sync) take the id as remoteId. */
    public void setId(String value) { this.id = value; this.remoteId = value; }
    public void setPlaylistId(long value) { this.playlistId = value; }
    public int season;
    public int getSeason() { return season; }
    public void setSeason(int value) { this.season = value; this.seasonNumber = value; }
    /**
     * Routes through setSerie_id, so it too overwrites name.
     */
    public void setSerieId(String value) { setSerie_id(value); }
    private String serie_id;
    public String getSerie_id() { return serie_id; }
    /** The series id stands under name too, where the player and its history read it (getName()). */
    public void setSerie_id(String value) { this.serie_id = value; this.name = value == null ? "" : value; }
    private String thumbnailUrl;
    public String getThumbnailUrl() { return thumbnailUrl; }
    public void setThumbnailUrl(String value) { this.thumbnailUrl = value; }
    public void setUserId(long value) { this.userId = value; }
    private String videoCodec;
    public String getVideoCodec() { return videoCodec; }
    public void setVideoCodec(String value) { this.videoCodec = value; }
    private String videoFrameRate;
    public String getVideoFrameRate() { return videoFrameRate; }
    public void setVideoFrameRate(String value) { this.videoFrameRate = value; }
    private int videoHeight;
    public int getVideoHeight() { return videoHeight; }
    public void setVideoHeight(int value) { this.videoHeight = value; }
    private int videoWidth;
    public int getVideoWidth() { return videoWidth; }
    public void setVideoWidth(int value) { this.videoWidth = value; }
    public boolean isWatched() { return watched; }
    public void setWatched(boolean value) { this.watched = value; }

    /**
     * The episode's series as the cloud sync names it (its seriesId as text), "" when the episode
     * has no series.
     */
    public final String getDisplayName() {
        // Example: seriesId 42 gives "42".
        return seriesId == null ? "" : String.valueOf(seriesId);
    }

    // Added by app-core (the VOD player copies these from a freshly fetched episode).
    /** The episode's rating as the provider gives it (text, 0-10 scale). */
    public String rating;
    /** The episode's release date as the provider gives it. */
    public String releaseDate;

    /**
     * Unlike rating, read through a null-safe getter, so an unset date gives "".
     */
    public String getReleaseDate() { return releaseDate == null ? "" : releaseDate; }
}
