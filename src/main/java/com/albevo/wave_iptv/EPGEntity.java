/*
 * Mutable holder for one guide programme, with two independent field groups. The first group holds
 * the key, startTime/stopTime, title, description and image, used by isAiringAt, isValid and the
 * guide's detail view. The second group holds channel, start, stop, desc and id, reached through
 * plain getters and setters. Times are text in "yyyyMMddHHmmss Z" form and are parsed on each
 * call. setChannelKey normalizes keys, and isValid repairs null text fields as a side effect.
 */
package com.albevo.wave_iptv;

import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class EPGEntity {
    public Long dbId;
    public Long serverId;

    public long rowId = 0;
    public String channelKey;
    public String channelName = "";
    public String startTime;
    public String stopTime;
    public String title = "";
    public String description = "";
    public String imageUrl = "";
    public boolean reminderSet = false;
    public int channelNumber = 0;
    public int progressPercent = 0;

    /** The guide source the programme came from, its channel's display name and icon URL (epg columns). */
    public Long sourceId;
    public String displayName;
    public String icon;

    public EPGEntity() {}

    /**
     * Définit une clé canonique en trimmant et mettant en minuscules.
     */
    public void setChannelKey(String key) {
        // Example: "  BBC.One " becomes "bbc.one", while null or whitespace-only input stores
        // null. Locale.ROOT keeps the lowercasing the same on every device locale.
        if (key != null) {
            String k = key.trim();
            this.channelKey = k.isEmpty() ? null : k.toLowerCase(java.util.Locale.ROOT);
        } else {
            this.channelKey = null;
        }
    }

    /**
     * Returns true only when start <= currentTimeMs < stop. At the exact stop instant the result
     * is already false. A missing time or unparsable text also yields false.
     */
    public boolean isAiringAt(long currentTimeMs) {
        if (startTime == null || stopTime == null) {
            return false;
        }
        try {
            // A fresh formatter is built on each call, since SimpleDateFormat cannot be shared
            // across threads. The Z in the pattern reads the offset from the text itself, so the
            // parsed instant follows that offset.
            DateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.getDefault());
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

            Date startDate = sdf.parse(this.startTime);
            Date stopDate = sdf.parse(this.stopTime);

            // Vérifier si l'heure actuelle est entre le début et la fin de l'émission
            return currentTimeMs >= startDate.getTime() && currentTimeMs < stopDate.getTime();
        } catch (ParseException e) {
            Log.e("EPGEntity", "Error parsing dates for isCurrentProgram: Start='" + startTime + "', Stop='" + stopTime + "'", e);
            return false;
        }
    }

    /** Indique si l'objet est valide ; les champs texte nuls deviennent vides. */
    public boolean isValid() {
        // The check happens before any repair, so a rejected row keeps its null text fields
        // untouched.
        if (channelKey == null || startTime == null || stopTime == null) return false;
        if (title == null) title = "";
        if (channelName == null) channelName = "";
        if (description == null) description = "";
        if (imageUrl == null) imageUrl = "";
        return true;
    }

    public void setDbId(Long dbId) {
        this.dbId = dbId;
    }

    public void setServerId(Long serverId) {
        this.serverId = serverId;
    }

    public void setTitle(String title) {
        // A null title is stored as "". The time setters below store null as given, which then
        // makes isAiringAt and isValid return false.
        this.title = title != null ? title : "";
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setStopTime(String stopTime) {
        this.stopTime = stopTime;
    }

    public void clearReminder() {
        this.reminderSet = false;
    }

    // Room columns of the DAO (read and written by the _Impl classes)
    public String channel;
    public String desc;
    public int durationMinutes;
    public long id;
    public boolean isEmpty;
    public Long playlistId;
    public String start;
    public int startPosition;
    public String stop;
    public String getChannel() { return channel; }
    public void setChannel(String value) { this.channel = value; }
    public String getDesc() { return desc; }
    public void setDesc(String value) { this.desc = value; }
    public long getId() { return id; }
    public void setId(long value) { this.id = value; }
    /**
     * getTitle reads the same title as the first group. getStart and getStop read start and stop,
     * which are separate from startTime and stopTime.
     */
    public String getTitle() { return title; }
    public String getStart() { return start; }
    public String getStop() { return stop; }
}
