/*
 * Holds one channel listing for an event: its id, sport, event name, thumbnail, logo, channel name
 * and timestamp. The values are set once in the constructor and read only through getters.
 */
package com.renvavo.sportsguide.sports.modle;

public class ChannelPortal {

    private int  midEvent;
    private String mstrSport;
    private  String mstrEvent;
    private String mstrEventThumb,mstrTimeStamp;
    private String mstrLogo,mstrChannel;


    /**
     * Every argument after the id is a String, so callers must keep this order, with the logo
     * coming before the channel name and the timestamp last.
     */
    public ChannelPortal(int id,String mstrSport,String mEvent,String mEventThumb,String mLogo,String mChannel,String mTimeStamp) {

        this.midEvent = id;
        this.mstrSport = mstrSport;
        this.mstrEvent = mEvent;
        this.mstrEventThumb = mEventThumb;
        this.mstrLogo = mLogo;
        this.mstrChannel = mChannel;
        this.mstrTimeStamp = mTimeStamp;

    }

    public int getMidEvent() {
        return midEvent;
    }

    public String getMstrChannel() {
        return mstrChannel;
    }

    public String getMstrEventThumb() {
        return mstrEventThumb;
    }

    public String getMstrLogo() {
        return mstrLogo;
    }
    

    public String getMstrSport() {
        return mstrSport;
    }

    public String getMstrTimeStamp() {
        return mstrTimeStamp;
    }

    public String getstrEvent() {
        return mstrEvent;
    }
}
