/*
 * Records one item placed in a custom group: its content id and type, position, add time, user and
 * playlist.
 */
package com.albevo.wave_iptv.entity;

import java.util.Date;

public class CustomGroupEntryEntity {

    public long id;

    public long groupId;

    public long contentId;

    public String contentType = "";

    public int position; // Ordre dans le groupe personnalisé

    public Date addedAt;

    public long userId;

    public long playlistId;
}
