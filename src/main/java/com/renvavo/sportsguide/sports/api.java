package com.renvavo.sportsguide.sports;

/**
 * Addresses of the sports guide server: its JSON API (the TheSportsDB v1 layout that the screens
 * parse: "sports", "leagues", "events", "tvevent", "tvevents") and the images of the guide's own
 * entries. The system property sportsguide.server sets the server (default the public one),
 * sportsguide.key the API key that the API path carries; with no key the guide asks for one.
 */
public final class api {

    public static final String server = System.getProperty("sportsguide.server", "https://www.thesportsdb.com");

    /** When true, LiveRequest sends the plain debug headers (Accept any) instead of the JSON ones. */
    public static boolean debug406 = false;

    public static String key() {
        return System.getProperty("sportsguide.key", "");
    }

    private static final String json = server + "/api/v1/json/" + key() + "/";
    private static final String images = server + "/images/sportsguide/";

    public static final String all_sports = json + "all_sports.php";
    public static final String all_leagues = json + "all_leagues.php";
    public static final String hot_league = json + "hot_leagues.php";
    public static final String lookup_league = json + "lookupleague.php?id=";
    public static final String events_nextleague = json + "eventsnextleague.php?id=";
    public static final String lookup_tv = json + "lookuptv.php?id=";
    public static final String events_tv = json + "eventstv.php";
    /** Followed by "?d=" + date and "&s=" + sport (RTXSportCalander.calanderlink). */
    public static final String calander_event = json + "eventsday.php";

    public static final String image_allsport = images + "all_sports.png";
    public static final String image_favorts = images + "favorites.png";
    public static final String image_custom_url = images + "custom.png";
    public static final String image_events = images + "events.png";
    public static final String image_hot = images + "hot_leagues.png";
    public static final String image_calander = images + "calendar.png";
    public static final String today_img = images + "today.png";
    public static final String today_banner = images + "today_banner.png";
    public static final String calander_banner = images + "calendar_banner.png";
    public static final String image_today = images + "calendar_today.png";
    public static final String image_day = images + "calendar_day.png";
    public static final String image_no_thumb_image = images + "no_thumb.png";
    public static final String Sport_calander_all_sports = images + "all_sports_bg.png";
    public static final String Image_calander_all_sport_icon = images + "all_sports_icon.png";

    private api() {
    }
}
