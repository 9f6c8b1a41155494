/*
 * Holds the same four values as SportPortal in a separate type. SportNameAdapterCalander reads its
 * name and icon for each row. The fields are set in the constructor and only read after that.
 */
package com.renvavo.sportsguide.sports.modle;

public class SportPortalcalander {
    private int Sportid;
    private String Sportname;
    private String Sporticon;
    private String Sportthumb;

    public SportPortalcalander(int Sportid, String Sportname, String Sporticon, String Sportthumb) {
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
