/*
 * Holds one portal entry's id, name, url and EPG url.
 */
package com.renvavo.w.a.v.e.network;

public class PortalModel {

    public int id;
    public String name;
    public String url;
    public String epg_url;

    // Constructor
    public PortalModel(int id,String name, String url, String epg_url) {
        this.id = id;
        this.name = name;
        this.url = url;
        this.epg_url = epg_url;

    }

    /**
     * Returning name makes list adapters and spinners show the portal name.
     */
    @Override
    public String toString() {
        return name;
    }
}
