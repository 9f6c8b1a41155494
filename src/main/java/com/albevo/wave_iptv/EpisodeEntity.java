package com.albevo.wave_iptv;

/**
 * Episode record. The string fields start as "" and their setters map null to "", so readers can
 * treat text fields as non-null.
 */
public class EpisodeEntity {

    public String remoteId;
    public Long channelId;
    public Long seriesId;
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

    /**
     * A null can still arrive by direct field assignment, so the getters fall back to "" as well.
     */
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
     * Returns the same name field as getName.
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
}
