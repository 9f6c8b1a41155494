/*
 * Holds one date label, which may be null, that CalanderDateAdapter shows and filters on.
 */
package com.renvavo.sportsguide.sports.modle;

public class CalanderDatePortal {
    private String mDate;

    public CalanderDatePortal(String date) {
        this.mDate = date;
    }

    public String getmDate() {
        return mDate;
    }
}
