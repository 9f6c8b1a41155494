/*
 * Holds one league's id, name, sport and alternate name, set once in the constructor.
 * LeaguesAdapter labels and filters rows by the name and sport.
 */
package com.renvavo.sportsguide.sports.modle;

public class LeaguesPortal {
    private String mstrLeague;
    private String mstrSport;
    private String mstrLeagueAlternate;
    private int midLeague;

    public LeaguesPortal(int midLeague, String mstrLeague, String mstrSport, String mstrLeagueAlternate) {
        this.midLeague = midLeague;
        this.mstrLeague = mstrLeague;
        this.mstrSport = mstrSport;
        this.mstrLeagueAlternate = mstrLeagueAlternate;
    }

    /**
     * Returns mstrLeague, which LeaguesAdapter shows as the row text.
     */
    public String getNameLeague() {
        return mstrLeague;
    }

    public String getSportLeague() {
        return mstrSport;
    }

    public int getidLeague() {
        return midLeague;
    }

    public String getstrLeagueAlternate() {return mstrLeagueAlternate;}
}
