/*
 * Holds one sport's id, name, icon and thumbnail values. The constructor sets them, and the
 * getters only read them back. SportNameAdapter displays the name and loads the icon value.
 */
package com.renvavo.sportsguide.sports.modle;

public class SportPortal {
    private int Sportid;
    private String Sportname;
    private String Sporticon;
    private String Sportthumb;

    public SportPortal(int Sportid, String Sportname, String Sporticon, String Sportthumb) {
        this.Sportid =Sportid;
        this.Sportname = Sportname;
        this.Sporticon = Sporticon;
        this.Sportthumb =Sportthumb;
    }

    public String getSporticon() {
        return Sporticon;
    }

    public int getSportid() {
        return Sportid;
    }

    public String getSportname() {
        return Sportname;
    }

    public String getSportthumb() {
        return Sportthumb;
    }
}
