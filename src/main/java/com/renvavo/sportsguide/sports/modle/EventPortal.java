/*
 * Holds the fields of one sports event, set once in the constructor and then only read through
 * getters. EventAdapter reads the name, date, timestamp and badge addresses to fill a row and to
 * filter.
 */
package com.renvavo.sportsguide.sports.modle;

public class EventPortal {
    private String mstrEvent;
    private String mstrLeague;
    private String mstrThumb;
    private String mstrTimestamp;
    private String mdateEvent;
    private String mHomelogo;
    private String mAwaylogo;
    private String mLeagueBadge;
    private int midEvent;

    /**
     * Arguments come in the order midEvent, mstrEvent, mstrLeague, mstrThumb, mstrTimestamp,
     * mdateEvent, mHomelogo, mAwaylogo, mLeagueBadge. Mixing up the string arguments still
     * compiles but stores values in the wrong fields.
     */
    public EventPortal(int midEvent, String mstrEvent, String mstrLeague, String mstrThumb,String mstrTimestamp,
                       String mdateEvent, String mHomelogo, String mAwaylogo, String mLeagueBadge) {
        this.midEvent = midEvent;
        this.mstrEvent = mstrEvent;
        this.mstrLeague = mstrLeague;
        this.mstrThumb = mstrThumb;
        this.mstrTimestamp = mstrTimestamp;
        this.mdateEvent = mdateEvent;
        this.mHomelogo = mHomelogo;
        this.mAwaylogo = mAwaylogo;
        this.mLeagueBadge = mLeagueBadge;
    }

    /**
     * Returns mHomelogo, the value passed as the home logo argument.
     */
    public String getMHomeTeamBadge() {
        return mHomelogo;
    }

    public String getMdateEvent() {
        return mdateEvent;
    }

    public int getMidEvent() {
        return midEvent;
    }

    public String getMstrEvent() {
        return mstrEvent;
    }

    public String getMstrLeague() {
        return mstrLeague;
    }

    public String getMstrThumb() {
        return mstrThumb;
    }

    public String getMstrTimestamp() {
        return mstrTimestamp;
    }

    public String getmAwaylogo() {
        return mAwaylogo;
    }

    public String getmLeagueBadge() {
        return mLeagueBadge;
    }
}
