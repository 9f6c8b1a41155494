/*
 * Holds one TV channel as a serializable record whose string fields start non-null, with setters
 * that turn null into an empty string and that trim the tvg id and EPG name. getDisplayName shows
 * the EPG name when one is set and otherwise the channel name. Equality and hash depend on
 * channelId alone, so two entries with the same id match whatever their other fields hold. A
 * second block of fields and alias accessors (id, nom, urlStream) maps the chaines_tv column names
 * onto channelId, name and streamUrl, and setCustomName also fills epgName.
 */
package com.albevo.wave_iptv;

import java.io.Serializable;
import java.util.Locale;

public class ChaineTVEntity implements Serializable {

    public int channelId;

    public long playlistId;

    public String tvgId = "";

    public String name = "";

    public String tvgLogo = "";

    public String logoUrl = "";

    public String epgName = "";

    /**
     * Default group label; toString prints it as the group.
     */
    public String groupTitle = "Autres";

    public long position;

    public String streamUrl = "";

    /**
     * isActive treats only the value 1 as active; every other value, including the default 0,
     * reads as inactive.
     */
    public int state = 0;

    public int type = 0;

    public int listType = 0;

    public int category;

    public Long dbId;

    public Integer sortOrder = 0;

    public Integer sourceOrder = -1;

    public Integer customOrder = -1;

    public boolean visible;
    public boolean selected = false;

    // ── Getters / Setters ─────────────────────────────────────────────
    // Null-safe : retournent une valeur de repli si null possible

    public final String getStreamUrl() {
        // Fields are public and can be set to null directly, so the getter still returns "" in
        // that case.
        return streamUrl != null ? streamUrl : "";
    }

    public final void setStreamUrl(String s) {
        streamUrl = s != null ? s : "";
    }

    public final String getEpgName() {
        // Repairs the field in place, so a later direct read of epgName also sees "" rather than
        // null.
        if (epgName == null) epgName = "";
        return epgName;
    }
    /**
     * Trimming means a blank value such as "   " is stored as "", which makes getDisplayName fall
     * back to name.
     */
    public final void setEpgName(String s)  { epgName  = s != null ? s.trim() : ""; }

    /** Nom EPG s'il est renseigné, sinon le nom de la chaîne. */
    public final String getDisplayName() { String b = getEpgName(); return b.isEmpty() ? name : b; }

    /**
     * A null sortOrder reads as 0, the same as the field's initial value.
     */
    public final Integer getSortOrder() { return sortOrder != null ? sortOrder : 0; }

    public final boolean isActive() { return state == 1; }

    /** Enregistre le tvgId nettoyé et en minuscules ("" si absent). */
    public final void setTvgId(String s) {
        if (s == null) {
            this.tvgId = "";
            return;
        }

        s = s.trim();

        // Locale.ROOT keeps lowercasing independent of the device language; for example " BBC.One
        // " becomes "bbc.one", and an all-blank id becomes "".
        this.tvgId = s.isEmpty() ? "" : s.toLowerCase(Locale.ROOT);
    }

    public final void setLogoUrl(String s) { logoUrl = s != null ? s : ""; }
    public final void setName(String s) { name    = s != null ? s : ""; }

    @Override
    public final String toString() {
        return "ChaineTVEntity{id=" + channelId + ", nom='" + name
                + "', groupe='" + groupTitle + "', tvgId='" + tvgId + "'}";
    }

    // Equality unique par channelId
    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        // The exact-class check means an instance of a subclass never equals a plain
        // ChaineTVEntity, even with the same channelId.
        if (o == null || getClass() != o.getClass()) return false;
        return channelId == ((ChaineTVEntity) o).channelId;
    }

    @Override
    public final int hashCode() {
        // Returns channelId itself, which stays consistent with equals since both use only that
        // field.
        return channelId;
    }

    // Room columns of chaines_tv (read and written by ChaineTVDao_Impl); the DAOs' id and urlStream are channelId and streamUrl.
    public Long userId;
    public Long groupId;
    public Integer displayOrder;
    public Integer originalOrder;
    public String groupe;
    private int dateAjout;
    private int tvArchive;
    private Integer tvArchiveDuration;
    private String categoryId;
    private String customName;
    private boolean hidden;
    private int idGroupe;
    private boolean favorite;
    private int groupOrder;

    public int getId() { return channelId; }
    public void setId(int value) { this.channelId = value; }
    // The chaines_tv column nom is the channel's name: the DAOs' nom is the name field.
    public String getNom() { return name; }
    public String getTvgId() { return tvgId; }
    /**
     * Goes through setName, so a null column value becomes "".
     */
    public void setNom(String value) { setName(value); }
    public String getUrlStream() { return getStreamUrl(); }
    public void setUrlStream(String value) { setStreamUrl(value); }
    public String getLogoUrl() { return logoUrl; }
    public int getDateAjout() { return dateAjout; }
    public void setDateAjout(int value) { this.dateAjout = value; }
    public int getTvArchive() { return tvArchive; }
    public void setTvArchive(int value) { this.tvArchive = value; }
    /**
     * Any non-zero tvArchive value counts as enabled, not just 1.
     */
    public boolean isTvArchiveEnabled() { return tvArchive != 0; }
    public Integer getTvArchiveDuration() { return tvArchiveDuration; }
    public void setTvArchiveDuration(Integer value) { this.tvArchiveDuration = value; }
    public String getCategoryId() { return categoryId; }
    public void setCategoryId(String value) { this.categoryId = value; }
    public String getCustomName() { return customName; }
    // epgName is what the chaines_tv insert binds to the customName column and what getDisplayName shows.
    public void setCustomName(String value) { this.customName = value; setEpgName(value); }
    public boolean isHidden() { return hidden; }
    public void setHidden(boolean value) { this.hidden = value; }
    public int getIdGroupe() { return idGroupe; }
    public void setIdGroupe(int value) { this.idGroupe = value; }
    public boolean isFavorite() { return favorite; }
    public void setFavorite(boolean value) { this.favorite = value; }
    public int getGroupOrder() { return groupOrder; }
    public void setGroupOrder(int value) { this.groupOrder = value; }
}
