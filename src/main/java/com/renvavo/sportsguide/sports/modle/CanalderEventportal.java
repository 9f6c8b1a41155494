/*
 * Holds one calendar event as nine read-only values picked out of the 48 that the constructor
 * receives, and each getter hands its field back unchanged. Nothing is parsed or checked on the
 * way in, so a null or empty string passed to the constructor comes back from its getter just as
 * it was given.
 */
package com.renvavo.sportsguide.sports.modle;

/**
 * One event of the sports calendar, built from an entry of the server's "events" array (all its
 * fields, in the order of the JSON). Only the fields that the calendar screen shows are kept.
 */
public class CanalderEventportal {
    /**
     * idEvent alone is an int; every other kept field stays a String, including strTimestamp,
     * which carries a time.
     */
    private final int idEvent;
    private final String strEvent;
    private final String strSport;
    private final String strLeague;
    private final String strLeagueBadge;
    private final String strTimestamp;
    private final String strHomeTeamBadge;
    private final String strAwayTeamBadge;
    private final String strThumb;

    /**
     * All arguments are positional and every one after the first is a String, so two of them
     * passed in swapped order still compile and store the wrong value. Callers must follow this
     * parameter list exactly.
     */
    public CanalderEventportal(
            int idEvent, String idAPIfootball, String strEvent, String strEventAlternate,
            String strFilename, String strSport, String idLeague, String strLeague,
            String strLeagueBadge, String strSeason, String strDescriptionEN, String strHomeTeam,
            String strAwayTeam, String intHomeScore, String intRound, String intAwayScore,
            String intSpectators, String strOfficial, String strTimestamp, String dateEvent,
            String dateEventLocal, String strTime, String strTimeLocal, String strGroup,
            String idHomeTeam, String strHomeTeamBadge, String idAwayTeam, String strAwayTeamBadge,
            String intScore, String intScoreVotes, String strResult, String idVenue,
            String strVenue, String strCountry, String strCity, String strPoster, String strSquare,
            String strFanart, String strThumb, String strBanner, String strMap, String strTweet1,
            String strTweet2, String strTweet3, String strVideo, String strStatus,
            String strPostponed, String strLocked) {
        this.idEvent = idEvent;
        this.strEvent = strEvent;
        this.strSport = strSport;
        this.strLeague = strLeague;
        this.strLeagueBadge = strLeagueBadge;
        this.strTimestamp = strTimestamp;
        this.strHomeTeamBadge = strHomeTeamBadge;
        this.strAwayTeamBadge = strAwayTeamBadge;
        this.strThumb = strThumb;
    }

    public int getIdEvent() {
        return idEvent;
    }

    public String getStrEvent() {
        return strEvent;
    }

    public String getStrSport() {
        return strSport;
    }

    public String getStrLeague() {
        return strLeague;
    }

    public String getStrLeagueBadge() {
        return strLeagueBadge;
    }

    /**
     * Returned as the raw text given at construction; sorting it or showing it as a time is left
     * to the caller.
     */
    public String getStrTimestamp() {
        return strTimestamp;
    }

    public String getStrHomeTeamBadge() {
        return strHomeTeamBadge;
    }

    public String getStrAwayTeamBadge() {
        return strAwayTeamBadge;
    }

    public String getStrThumb() {
        return strThumb;
    }
}
