/*
 * Holds one televised sports event as a fixed set of values: the constructor stores an integer id
 * and seven strings for sport, event name, thumbnail, logo, date, time and timestamp, and the
 * getters return them unchanged. Nothing is parsed or checked, so the date, time and timestamp
 * stay as the raw strings they were given.
 */
package com.renvavo.sportsguide.sports.modle;

public class TVEventPortal {
    private int kidEvent;
    private String kstrSport;
    private String kstrEvent;
    private String kstrEventThumb;
    private String kstrLogo;
    private String kdateEvent;
    private String kstrTime;
    private String kstrTimeStamp;

    /**
     * Arguments come in field order, and any string may be null and is kept as it is.
     */
    public TVEventPortal(int kidEvent, String kstrSport, String kstrEvent,String kstrEventThumb,
                         String kstrLogo, String kdateEvent, String kstrTime,String kstrTimeStamp) {
        this.kidEvent = kidEvent;
        this.kstrSport = kstrSport;
        this.kstrEvent = kstrEvent;
        this.kstrEventThumb = kstrEventThumb;
        this.kstrLogo = kstrLogo;
        this.kdateEvent = kdateEvent;
        this.kstrTime = kstrTime;
        this.kstrTimeStamp = kstrTimeStamp;

    }

    public String getkdateEvent() {
        return kdateEvent;
    }

    public int getkidEvent() {
        return kidEvent;
    }

    public String getkstrEvent() {
        return kstrEvent;
    }

    public String getkstrEventThumb() {
        return kstrEventThumb;
    }

    public String getkstrLogo() {
        return kstrLogo;
    }

    public String getkstrSport() {
        return kstrSport;
    }

    public String getkstrTime() {
        return kstrTime;
    }

    public String getkstrTimeStamp() {
        return kstrTimeStamp;
    }
}
