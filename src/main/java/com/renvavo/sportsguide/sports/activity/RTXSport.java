/*
 * An Android screen that browses sports, leagues, upcoming league events and TV channels, each
 * fetched as JSON through SportsAsyncTask with results handled in callbacks. Startup runs a chain:
 * Grab loads the sports and then calls Grableagus, which rebuilds the league list and adds a
 * TV-today entry before calling Grabhotleagus, which appends hot leagues and publishes the
 * combined list. Tapping a league runs leaugelook, which fills the league header and then calls
 * Grabevent, or calls GrabTVevent for the id -41; tapping an event calls Grabchannel, which opens
 * a channel dialog. Each fetch refills a tmp working list and passes it to an adapter built in
 * onCreate over a static Utilits list, and click handlers read items back from those static lists
 * by position. All stages report progress through loadingbalance, which shows and hides one shared
 * loading overlay.
 */
package com.renvavo.sportsguide.sports.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvavo.sportsguide.sports.api;
import com.renvavo.sportsguide.sports.modle.ChannelAdapter;
import com.renvavo.sportsguide.sports.modle.ChannelPortal;
import com.renvavo.sportsguide.sports.modle.EventAdapter;
import com.renvavo.sportsguide.sports.modle.EventPortal;
import com.renvavo.sportsguide.sports.modle.LeaguesAdapter;
import com.renvavo.sportsguide.sports.modle.LeaguesPortal;
import com.renvavo.sportsguide.sports.modle.SportNameAdapter;
import com.renvavo.sportsguide.sports.modle.SportPortal;
import com.renvavo.sportsguide.sports.modle.TVEventAdapter;
import com.renvavo.sportsguide.sports.modle.TVEventPortal;
import com.renvavo.sportsguide.sports.task.SportsAsyncTask;
import com.renvavo.sportsguide.sports.utilis.FavoritesManager;
import com.renvavo.sportsguide.sports.utilis.ImageLoader;
import com.renvavo.sportsguide.sports.utilis.Settings;
import com.renvavo.sportsguide.sports.utilis.Utilits;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that owns the UI state for the sports browser. Its fields are written by the fetch
 * callbacks, and RTXContext and RTXActivity are read by helpers such as ImageLoader and
 * Utilits.openActivitywithoutfinish.
 */
public class RTXSport extends Activity {

    /**
     * Replaced on each showLoadingDialog call; hideLoadingDialog dismisses only the instance this
     * field holds at that moment.
     */
    public ProgressDialog progressDialog;

    // UI Components

    public TextView mLoading;
    public TextView legName;
    public TextView legSport;
    public TextView legSeason;

    public ImageView legLogo;
    public ImageView commonbg;
    public RelativeLayout mNoevent;
    public RelativeLayout leaguepanel;

    /**
     * Event_list is shared by the league event view and the TV-today view. setupEventename and
     * setupTVEventename each attach their own adapter and click listener, so whichever ran last
     * decides what a row tap opens.
     */
    public ListView Event_list;
    public ListView League_list;
    public ListView Sportname_list;

    public EditText mSearchEvent;
    public ImageView mSettingLauge;
    public EditText mSearchLeauge;
    public EditText mSearchSports;
    public ImageView mSettingSportname;

    // Adapters

    public EventAdapter eventAdapter;
    /**
     * Each adapter is built once in onCreate over a static Utilits list and refreshed by passing a
     * tmp list to its update method. The channel adapter is reused for every channel dialog.
     */
    public ChannelAdapter channelAdapter;
    public TVEventAdapter tvEventAdapter;
    public LeaguesAdapter leaguesAdapter;
    public SportNameAdapter sportAdapter;

    // Models

    public ArrayList<EventPortal> tmpEventname = new ArrayList<>();
    public ArrayList<ChannelPortal> tmpchannel = new ArrayList<>();
    public ArrayList<TVEventPortal> tmpTVEventname = new ArrayList<>();
    /**
     * Filled in two phases. Grableagus clears it and adds the regular leagues plus the TV-today
     * entry, then Grabhotleagus appends hot leagues to the same list before anything is published.
     */
    public ArrayList<LeaguesPortal> tmpLeaguesname = new ArrayList<>();
    /**
     * Holds the fixed entries from adddefult first, followed by the sports from the server in
     * response order.
     */
    public ArrayList<SportPortal> tmpSportname = new ArrayList<>();

    public static Context RTXContext = null ;
    public static Activity RTXActivity = null ;

    /**
     * Overlay that contains mLoading; only loadingbalance changes its visibility.
     */
    public RelativeLayout mLoadlayout;

    private Toast backToast;
    private long backPressedTime;
    /**
     * Generation number for loadingbalance. The delayed hide compares it with the value it
     * captured to tell whether a newer call has happened since it was posted.
     */
    private int loadingSeq;

    /**
     * Fetches the TV listings for one event id and shows them in the channel dialog. name,
     * strleague, timedate and strThumb are not part of the request; they are passed through to
     * Utilits.showchannelDialog. A non-cancelable progress dialog stays up until the callback
     * dismisses it.
     */
    public void Grabchannel(int id, String name, String strleague , String timedate , String strThumb) {

		Log.d("channellink", "Grabchannel: "+api.lookup_tv + String.valueOf(id));

        showLoadingDialog();
        SportsAsyncTask task = new SportsAsyncTask(api.lookup_tv + String.valueOf(id),
                new SportsAsyncTask.OnTaskCompleted() {

            @Override public void onTaskCompleted(String result) {

                // The result is dropped if the activity is closing, because the dialog and list
                // updates below need a live window.
                if (isFinishing()) {

                    return;

                }

                // Both the static list bound to channelAdapter and the working list are emptied
                // before parsing, so channels from the previously opened event do not appear in
                // this dialog.
                Utilits.Channelname.clear();

                tmpchannel.clear();

                if (result != null && !result.isEmpty()) {

                    try {

                        JSONObject jsonResponse = new JSONObject(result);

                        JSONArray eventsArray = jsonResponse.getJSONArray("tvevent");

                        // Keeps only the first entry for each channel string, because Set.add
                        // returns false for a repeat. For channels A, B, A, the third entry is
                        // skipped and the dialog lists A and B.
                        java.util.Set<String> seenChannels = new java.util.HashSet<>();

                        for (int i = 0; i < eventsArray.length(); i++) {

                            JSONObject EventObject = eventsArray.getJSONObject(i);

                            int id = EventObject.getInt("idEvent");

                            String sport = EventObject.getString("strSport");

                            String title = EventObject.getString("strEvent");

                            String thumbid = EventObject.getString("strEventThumb");

                            String image = EventObject.getString("strLogo");

                            String channel = EventObject.getString("strChannel");

                            String timeStamp = EventObject.getString("strTimeStamp");

                            if (!seenChannels.add(channel)) {

                                continue;

                            }

                            ChannelPortal event = new ChannelPortal(
                                    id, sport, title, thumbid, image, channel, timeStamp
                            );


                            tmpchannel.add(event);

                            Log.d("Duplicate", "onTaskCompleted: "+channel);

                        }

                        // After the finishing check, every branch (success, parse error, or empty
                        // body) opens the dialog and dismisses the progress dialog. A tap on an
                        // event therefore ends with the dialog shown, even when the dialog has no
                        // channels.
                        channelAdapter.updateChannel(tmpchannel);

                        Utilits.showchannelDialog(RTXSport.this, channelAdapter, name ,strleague , timedate,strThumb);

                        hideLoadingDialog();

                    } catch (JSONException e) {

                        // A JSON error partway through the array discards the channels already
                        // parsed, so the dialog opens empty rather than partly filled.
                        Utilits.Channelname.clear();

                        tmpchannel.clear();

                        channelAdapter.updateChannel(tmpchannel);

                        Utilits.showchannelDialog(RTXSport.this, channelAdapter,name,strleague , timedate,strThumb);

                        hideLoadingDialog();

                    }

                } else {

                    // Show the dialog with an empty channel list

                    Utilits.Channelname.clear();

                    tmpchannel.clear();

                    channelAdapter.updateChannel(tmpchannel);

                    Utilits.showchannelDialog(RTXSport.this, channelAdapter,name,strleague , timedate,strThumb);

                    hideLoadingDialog();

                }

            }

        });

        task.execute();

    }

    /**
     * Loads the upcoming events of league legID into Event_list and attaches eventAdapter to it.
     * The event search box is shown before the request and hidden again on each branch that leaves
     * nothing to list.
     */
    public void Grabevent(int legID) {

        mSearchEvent.setVisibility(View.VISIBLE);

        SportsAsyncTask task = new SportsAsyncTask(api.events_nextleague + String.valueOf(legID),
                new SportsAsyncTask.OnTaskCompleted() {

            @Override public void onTaskCompleted(String result) {

                if (isFinishing()) {

                    return;

                }

                Log.d("eventURL", "onTaskCompleted: "+api.events_nextleague + String.valueOf(legID));

                if (result != null && !result.isEmpty()) {

                    try {

                        JSONObject jsonResponse = new JSONObject(result);

                        JSONArray eventsArray = jsonResponse.getJSONArray("events");

                        // The TV lists are emptied too, because Event_list may still be showing
                        // the TV-today view. After this, only league events remain.
                        Utilits.Eventname.clear();

                        tmpEventname.clear();
                        Utilits.TVEventname.clear();

                        tmpTVEventname.clear();

                        for (int i = 0; i < eventsArray.length(); i++) {

                            JSONObject EventObject = eventsArray.getJSONObject(i);

                            int idEvent = EventObject.getInt("idEvent");

                            String strEvent = EventObject.getString("strEvent");

                            String strLeague = EventObject.getString("strLeague");

                            String strThumb = EventObject.getString("strThumb");

                            String strTimestamp = EventObject.getString("strTimestamp");
                            String dateEvent = EventObject.getString("dateEvent");
                            String homeimage = EventObject.getString("strHomeTeamBadge");
                            String awayImage = EventObject.getString("strAwayTeamBadge");
                            String legImage = EventObject.getString("strLeagueBadge");


                            EventPortal event = new EventPortal(

                                    idEvent, strEvent, strLeague, strThumb,strTimestamp, dateEvent , homeimage, awayImage , legImage

                            );

                            tmpEventname.add(event); // Adding to the desired list

                        }

                        // The no-event placeholder is hidden only after the whole array has been
                        // parsed. A zero-length array also takes this path and shows an empty list
                        // without the placeholder.
                        mNoevent.setVisibility(View.GONE);

                        eventAdapter.updateEvent(tmpEventname);

                        // setupEventename attaches eventAdapter and its click handler again,
                        // replacing the TV adapter if that was attached last.
                        setupEventename();

                        loadingbalance("Finished Loading.", 0);

                    } catch (JSONException e) {

                        // A missing or malformed events key, or a missing field in any entry,
                        // lands here. The placeholder is shown and the event lists and TV event
                        // lists are both emptied, so neither adapter keeps stale rows.
                        mNoevent.setVisibility(View.VISIBLE);

                        Log.e("RTXSport", "JSON Parsing Error: " + e.getMessage(), e);

                        loadingbalance("No event data available", 0);

                        mSearchEvent.setVisibility(View.GONE);

                        Utilits.Eventname.clear();

                        tmpEventname.clear();
                        Utilits.TVEventname.clear();

                        tmpTVEventname.clear();

                        eventAdapter.updateEvent(tmpEventname);

                        tvEventAdapter.updateEvent(tmpTVEventname);

                    }

                } else {

                    // Same empty state as the parse-error branch, used for a null or empty body.
                    mNoevent.setVisibility(View.VISIBLE);

                    Log.e("RTXSport", "Received null or empty event data");

                    loadingbalance("No event data available", 0);

                    mSearchEvent.setVisibility(View.GONE);

                    Utilits.Eventname.clear();

                    tmpEventname.clear();
                    Utilits.TVEventname.clear();

                    tmpTVEventname.clear();

                    eventAdapter.updateEvent(tmpEventname);

                    tvEventAdapter.updateEvent(tmpTVEventname);

                }

            }

        });

        task.execute();

    }

    /**
     * Second stage of league loading, called only from Grableagus. It appends hot leagues to
     * tmpLeaguesname, each name given a marker prefix, then publishes the combined list to
     * leaguesAdapter and binds League_list. No branch removes the regular leagues already in the
     * list.
     */
    public void Grabhotleagus() {

        loadingbalance("Loading Host Leagues list. ..", 1);

        SportsAsyncTask task = new SportsAsyncTask(api.hot_league,

                new SportsAsyncTask.OnTaskCompleted() {

                    @Override public void onTaskCompleted(String result) {

                        if (isFinishing()) {

                            return;

                        }

                        Log.d("RTXSport**", "Leagues data: " + (result != null ? result : "null"));

                        if (result != null && !result.isEmpty()) {

                            // Records the size before appending, so a parse error can remove
                            // exactly the hot entries. Example: with 120 regular entries and a
                            // failure after 3 hot entries were added, subList(120, 123).clear()
                            // leaves the original 120.
                            final int baseCount = tmpLeaguesname.size();

                            try {

                                JSONObject jsonResponse = new JSONObject(result);

                                JSONArray leaguesArray = jsonResponse.getJSONArray("leagues");

                                // Hot leagues are appended to the already loaded leagues

                                for (int i = 0; i < leaguesArray.length(); i++) {

                                    JSONObject leagueObject = leaguesArray.getJSONObject(i);

                                    int idLeague = leagueObject.getInt("idLeague");

                                    String strLeague = "\ud83d\udd25 " + leagueObject.getString("strLeague");

                                    String strSport = leagueObject.getString("strSport");
                                    // optString keeps a league that has no alternate name and
                                    // stores the text empty instead. The other fields use
                                    // getString, so a missing one throws and ends the whole batch
                                    // in the catch.
                                    String strLeagueAlternate = leagueObject.optString("strLeagueAlternate", "empty");

                                    LeaguesPortal league = new LeaguesPortal(

                                            idLeague, strLeague, strSport,strLeagueAlternate

                                    );

                                    tmpLeaguesname.add(league); // Adding to the new list

                                    Log.d("test**", "League: " + idLeague);

                                }

                                leaguesAdapter.updateLeagues(tmpLeaguesname);

                                setupLeaguename();

                                loadingbalance("Finished Loading.", 0);

                            } catch (JSONException e) {

                                // The static list is cleared before updateLeagues receives the
                                // rolled-back working list. A Toast and the overlay message then
                                // report the failure.
                                Utilits.Leaguesname.clear();

                                tmpLeaguesname.subList(baseCount, tmpLeaguesname.size()).clear();

                                leaguesAdapter.updateLeagues(tmpLeaguesname);

                                setupLeaguename();

                                Log.e("RTXSport", "JSON Parsing Error: " + e.getMessage(), e);

                                Toast.makeText(RTXSport.this, "Failed to parse leagues data", Toast.LENGTH_SHORT).show();

                                loadingbalance("JSON Parsing Error: H2015605-E-01", 0);

                            }

                        } else {

                            // A null or empty body still publishes the regular leagues and the
                            // TV-today entry gathered by Grableagus, so the league list is usable
                            // without hot leagues.
                            leaguesAdapter.updateLeagues(tmpLeaguesname);

                            setupLeaguename();

                            loadingbalance("Finished Loading.", 0);

                        }

                    }

                });

        task.execute();

    }

    /**
     * First stage of league loading. It rebuilds tmpLeaguesname from the full league list, marks
     * favourites with a prefix, adds the TV-today entry, and then hands off to Grabhotleagus,
     * which publishes the list. It is also run again after each favourite toggle so the markers
     * follow the new state.
     */
    public void Grableagus() {

        loadingbalance("Loading Leagues list. ..", 1);

        Log.d("evet_url", api.all_leagues);

        SportsAsyncTask task = new SportsAsyncTask(api.all_leagues,

                new SportsAsyncTask.OnTaskCompleted() {

                    @Override public void onTaskCompleted(String result) {

                        if (isFinishing()) {

                            return;

                        }

                        Log.d("RTXSport", "Leagues data: " + (result != null ? result : "null"));

                        if (result != null && !result.isEmpty()) {

                            try {

                                JSONObject jsonResponse = new JSONObject(result);

                                JSONArray leaguesArray = jsonResponse.getJSONArray("leagues");

                                tmpLeaguesname.clear();

                                for (int i = 0; i < leaguesArray.length(); i++) {

                                    JSONObject leagueObject = leaguesArray.getJSONObject(i);

                                    int idLeague = leagueObject.getInt("idLeague");

                                    // A missing name falls back to the default text, so charAt(0)
                                    // below reads its first character.
                                    String strLeague = leagueObject.optString("strLeague", "Not Found");

                                    String strSport = leagueObject.optString("strSport", "Not Found");
                                    String strLeagueAlternate = leagueObject.optString("strLeagueAlternate", "empty");

                                    // Leagues whose name begins with an underscore are left out of
                                    // the list.
                                    if (strLeague.charAt(0) != '_') {

                                        // Favourite status is checked on a separate LeaguesPortal
                                        // with the unprefixed name, before the marker is added to
                                        // the stored name. FavoritesManager must already hold the
                                        // saved favourites, which onCreate loads before any fetch
                                        // starts.
                                        LeaguesPortal league = new LeaguesPortal(

                                                idLeague,

                                                FavoritesManager.isFavoriteLeague(new LeaguesPortal(idLeague, strLeague,
                                                        strSport , strLeagueAlternate)) ? "\u2b50 " + strLeague : strLeague,

                                                strSport,strLeagueAlternate

                                        );

                                        tmpLeaguesname.add(league); // Adding to the new list

                                        Log.d("test**", "League: " + idLeague);

                                    }

                                }

                                // Synthetic entry with id -41 and no alternate name. leaugelook
                                // recognises -41 and shows today's TV events instead of requesting
                                // a league. It is placed after the regular leagues and before the
                                // hot leagues.
                                LeaguesPortal Sportseson = new LeaguesPortal(-41, "\ud83d\udcab Sports On TV today", "\ud83d\udcab Events", "");

                                tmpLeaguesname.add(Sportseson); // Adding to the new list

                                // leaguesAdapter is not updated here; the list becomes visible
                                // only when Grabhotleagus reaches any of its branches.
                                Grabhotleagus();

                            } catch (JSONException e) {

                                // On failure the list is emptied and the overlay stays up (status
                                // 1) with the error text. No hot-league request is made.
                                Utilits.Leaguesname.clear();

                                tmpLeaguesname.clear();

                                leaguesAdapter.updateLeagues(tmpLeaguesname);

                                Log.e("RTXSport", "JSON Parsing Error: " + e.getMessage(), e);

                                Toast.makeText(RTXSport.this, "Failed to parse leagues data", Toast.LENGTH_SHORT).show();

                                loadingbalance("JSON Parsing Error: L2015606-E", 1);

                            }

                        } else {

                            Utilits.Leaguesname.clear();

                            tmpLeaguesname.clear();

                            leaguesAdapter.updateLeagues(tmpLeaguesname);

                            Log.e("RTXSport", "Received null or empty leagues data");

                            Toast.makeText(RTXSport.this, "No leagues data available", Toast.LENGTH_SHORT).show();

                            loadingbalance("JSON Parsing Error: L2015606-E", 1);

                        }

                    }

                });

        task.execute();

    }

    /**
     * Start of the startup chain. It loads the sports list with the fixed entries from adddefult
     * at the top and, on success, starts Grableagus. A failure at this stage ends the chain, so
     * leagues are not requested.
     */
    public void Grab() {

        loadingbalance("Loading Sports list. ..", 1);

       Log.d("testfaild", api.all_sports);

        SportsAsyncTask task = new SportsAsyncTask(api.all_sports,

                new SportsAsyncTask.OnTaskCompleted() {

                    @Override public void onTaskCompleted(String result) {

                        Log.d("testfaild", "onTaskCompleted: "+result);

                        // The body is checked against both a null reference and the literal text
                        // null. An empty string passes this check, fails in the JSONObject
                        // constructor, and lands in the catch.
                        if (result != null &&!result.equals("null") ) {

                            try {

                                JSONObject jsonResponse = new JSONObject(result);

                                JSONArray eventsArray = jsonResponse.getJSONArray("sports");

                                Utilits.Sportname.clear();

                                tmpSportname.clear();

                               // adddefult clears both lists again itself and then inserts the
                               // fixed entries, so they come before the server sports.
                               adddefult();

                                for (int i = 0; i < eventsArray.length(); i++) {

                                    JSONObject EventObject = eventsArray.getJSONObject(i);

                                    int idEvent = EventObject.getInt("idSport");

                                    String strSport = EventObject.getString("strSport");

                                    String strSportThumb = EventObject.getString("strSportThumb");

                                    String strSportIconGreen = EventObject.getString("strSportIconGreen");

                                    SportPortal event = new SportPortal(

                                            idEvent, strSport, strSportIconGreen, strSportThumb

                                    );

                                    tmpSportname.add(event); // Adding to the desired list

                                    Log.d("test**", "onTaskCompleted: " + idEvent);

                                }

                                // **Apply saved forward and reverse preferences**

                                sportAdapter.applyPreferencesIfExists(RTXSport.this);

                                // The adapter's stored preferences are applied before the list is
                                // bound and before updatesports hands over the new entries.
                                setupSportname();

                                sportAdapter.updatesports(tmpSportname);

                                loadingbalance("Finished Loading.", 0);

                                Grableagus();

                            } catch (JSONException e) {

                                // A parse error clears the sports lists and hides the overlay
                                // after the usual two seconds. No league load follows.
                                e.printStackTrace();

                                Utilits.Sportname.clear();

                                tmpSportname.clear();

                                Log.e("MainActivity", "JSON Parsing Error: " + e.getMessage());

                                loadingbalance("Finished Loading.", 0);

                            }

                        } else {

                            // Status 1 keeps the overlay visible with this message. It stays until
                            // a later loadingbalance call with another status.
                            loadingbalance("Data is not being retrieved", 1);

                        }

                    }

                });

        task.execute();

    }

    /**
     * Resets the sports lists to the fixed entries only. Each entry has a negative id, and the
     * sport click handler checks two of them: -405060 opens the calendar screen and -14145 the web
     * view; the others are filtered by name. The custom tab is added only when the stored
     * ext_status value equals enable, and its label is the stored ext_lable value.
     */
    public void adddefult() {

        Utilits.Sportname.clear();

        tmpSportname.clear();

        SportPortal alleve = new SportPortal(-9091115, "\ud83c\udf1f All Sports", api.image_allsport, "strSportThumb");

        tmpSportname.add(alleve); // Adding to the desired list

        SportPortal Favorites = new SportPortal(-102030, "\u2b50 Favorites", api.image_favorts, "strFavoriteThumb");

        tmpSportname.add(Favorites); // Adding to the desired list

        if (Utilits.getData(this, "ext_status").equals("enable")) {

            String lable = Utilits.getData(this, "ext_lable");

            SportPortal Customtab = new SportPortal(-14145, lable, api.image_custom_url, "strFavoriteThumb");

            tmpSportname.add(Customtab); // Adding to the desired list

        }

        SportPortal Events = new SportPortal(-203050, "\ud83d\udcab Events", api.image_events, "strFavoriteThumb");

        tmpSportname.add(Events); // Adding to the desired list

        SportPortal HotLuages = new SportPortal(-34050, "\ud83d\udd25 Hot Leagues", api.image_hot, "strFavoriteThumb");

        tmpSportname.add(HotLuages); // Adding to the desired list

        SportPortal Calendar = new SportPortal(-405060, "\ud83d\udcc5 Calendar", api.image_calander, "strFavoriteThumb");

        tmpSportname.add(Calendar); // Adding to the desired list

    }

    /**
     * Dismisses only when the dialog exists and is still showing, so repeated calls do nothing
     * after the first.
     */
    private void hideLoadingDialog() {

        if (progressDialog != null && progressDialog.isShowing()) {

            progressDialog.dismiss();

        }

    }

    /**
     * Each call creates and shows a new dialog and stores it in progressDialog, where
     * hideLoadingDialog later looks for it.
     */
    private void showLoadingDialog() {

        progressDialog = new ProgressDialog(this);

        progressDialog.setMessage("Loading...");

        progressDialog.setCancelable(false); // Prevent user from canceling

        progressDialog.show();

    }

    /**
     * Resolves each view through Utilits.getIDS by resource name, with the id type, instead of a
     * generated constant. It must run after setContentView. The list setup methods check their
     * ListView for null, but the other fields are used without checks.
     */
    public void installID() {

        Event_list = findViewById(Utilits.getIDS("portal_event", this, Utilits.type_ids));

        mNoevent = findViewById(Utilits.getIDS("noevent", this, Utilits.type_ids));

        League_list = findViewById(Utilits.getIDS("portal_leuge_name", this, Utilits.type_ids));

        Sportname_list = findViewById(Utilits.getIDS("portal_list_name", this, Utilits.type_ids));

        mLoading = findViewById(Utilits.getIDS("loading_text", this, Utilits.type_ids));

        mLoadlayout = findViewById(Utilits.getIDS("Loading_base", this, Utilits.type_ids));

        legLogo = findViewById(Utilits.getIDS("lLogo", this, Utilits.type_ids));

        legName = findViewById(Utilits.getIDS("lName", this, Utilits.type_ids));

        legSport = findViewById(Utilits.getIDS("sName", this, Utilits.type_ids));

        legSeason = findViewById(Utilits.getIDS("lseason", this, Utilits.type_ids));

        leaguepanel = findViewById(Utilits.getIDS("nameleaguepanel", this, Utilits.type_ids));

        commonbg = findViewById(Utilits.getIDS("commonbg", this, Utilits.type_ids));

        mSearchSports = findViewById(Utilits.getIDS("search_sports", this, Utilits.type_ids));

        mSearchLeauge = findViewById(Utilits.getIDS("search_leauge", this, Utilits.type_ids));

        mSearchEvent = findViewById(Utilits.getIDS("search_event", this, Utilits.type_ids));

        mSettingSportname = findViewById(Utilits.getIDS("sportname_settings", this, Utilits.type_ids));
        mSettingLauge = findViewById(Utilits.getIDS("settings_leuage", this, Utilits.type_ids));

    }

    // **Setup Sport Name ListView**

    public void setupSportname() {

        // If the view was not found in the layout, the list is left unbound and the error is
        // logged.
        if (Sportname_list == null) {

            Log.e("RTXSport", "Sport ListView (portal_list_name) not found");

            return;

        }

        Sportname_list.setAdapter(sportAdapter);

        Sportname_list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        Sportname_list.setClickable(true);

        Sportname_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // The entry is read by position from Utilits.Sportname, the list given to
                // sportAdapter in onCreate, not from tmpSportname.
                if (leaguesAdapter != null) {

                    SportPortal item = Utilits.Sportname.get(i);

                    String sportName = item.getSportname();

                    int sportname_id = item.getSportid();

                    // Special ids are checked before the name. -405060 launches the calendar
                    // activity without finishing this one and returns, so no filter runs.
                    if (sportname_id == -405060) {

                        Utilits.openActivitywithoutfinish(RTXActivity, "com.renvavo.sportsguide.sports.activity.RTXSportCalander");return;

                    }

                    // The settings entry is matched by its exact label text. It opens the bottom
                    // settings dialog in mode 1 with both adapters.
                    if (sportName.equals("\u2699\ufe0f Settings")) {

                        Settings.showBottomDialog(RTXSport.this, "Sports Name",1 , sportAdapter, leaguesAdapter);

                        return;

                    }

                    if (sportname_id == -14145) {

                        Utilits.openActivitywithoutfinish(RTXActivity, "com.renvavo.sportsguide.sports.activity.RTXWebview");return;

                    }

                    // Any other entry filters the league list by the value Utilits.getSportname
                    // returns for the displayed name.
                    leaguesAdapter.getFilter().filter(Utilits.getSportname(sportName));

                    Log.d("RTXSport", "Filtering leagues for sport: " + sportName);

                } else {

                    Log.e("RTXSport", "LeaguesAdapter is null during item click");

                    Toast.makeText(RTXSport.this, "Leagues not loaded yet", Toast.LENGTH_SHORT).show();

                }

            }

        });

    }

    // **Setup EventName TV ListView*

    public void setupTVEventename() {

        // Attaches the TV adapter and listener to Event_list; a later setupEventename call
        // replaces both.
        if (Event_list == null) {

            return;

        }

        Event_list.setAdapter(tvEventAdapter);

        Event_list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        Event_list.setClickable(true);

        Event_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override public void onItemClick(AdapterView<?> parent, View view, int i, long l) {

                // The tapped row is read from Utilits.TVEventname. Its sport field, not a league
                // name, is passed as the dialog's league text.
                TVEventPortal item = Utilits.TVEventname.get(i);

                int eventId = item.getkidEvent();

                String eventName = item.getkstrEvent();

                String leagueName = item.getkstrSport();

                String timedata = item.getkstrTimeStamp();

                String ImageUrl = item.getkstrEventThumb();

                Grabchannel(eventId, eventName ,leagueName , timedata ,ImageUrl) ;

                Log.d("EventName", "onItemClick: ");

            }

        });

    }

    // **Setup EventName ListView*

    public void setupEventename() {

        if (Event_list == null) {

            return;

        }

        Event_list.setAdapter(eventAdapter);

        Event_list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        Event_list.setClickable(true);

        Event_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override public void onItemClick(AdapterView<?> parent, View view, int i, long l) {

                // Same channel lookup as the TV list, using the fields of the league event at this
                // position in Utilits.Eventname.
                EventPortal item = Utilits.Eventname.get(i);

                int eventId = item.getMidEvent();

                String eventName = item.getMstrEvent();

                String leagueName = item.getMstrLeague();

                String timedata = item.getMstrTimestamp();

                String ImageUrl = item.getMstrThumb();

                Grabchannel(eventId, eventName ,leagueName , timedata ,ImageUrl) ;

                Log.d("EventName", "onItemClick: ");

            }

        });

    }

    // **Setup Leagues List ListView*

    public void setupLeaguename() {

        if (League_list == null) {

            return;

        }

        // Called after each league publish. Setting the adapter and listeners again replaces the
        // earlier ones rather than adding more.
        League_list.setAdapter(leaguesAdapter);

        League_list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        League_list.setClickable(true);

        League_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override public void onItemClick(AdapterView<?> parent, View view, int i, long l) {

                LeaguesPortal item = Utilits.Leaguesname.get(i);

                int leagueId = item.getidLeague();

                String leagueName = item.getNameLeague();

                // Shows the overlay and hands the id to leaugelook. Each later status-0 message in
                // that chain restarts the two-second hide, so the overlay closes after the last
                // stage reports.
                loadingbalance("Loading " + leagueName + "....", 1);

                leaugelook(leagueId);

            }

        });

        League_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override public boolean onItemLongClick(

                    AdapterView<?> parent, android.view.View view, int position, long id
            ) {

                // A long press toggles favourite status for the entry at this position and then
                // reloads every league through Grableagus. The whole list is rebuilt so the marker
                // prefix follows the new state.
                LeaguesPortal data = Utilits.Leaguesname.get(position);

                if (data != null) {

                    if (FavoritesManager.isFavoriteLeague(data)) {

                        FavoritesManager.removeFavoriteLeague(RTXSport.this , data);

                        Toast.makeText(RTXSport.this, "" + data.getNameLeague() + " Favorites removed!", Toast.LENGTH_SHORT).show();

                    } else {

                        FavoritesManager.addFavoriteLeague(RTXSport.this , data);

                        Toast.makeText(RTXSport.this, "" + data.getNameLeague() + " Favorites added!", Toast.LENGTH_SHORT).show();

                    }

                    Grableagus();

                    return true;

                }

                // Returns false when the position has no entry, so the long press is not consumed.
                return false;

            }
        });

    }

    /**
     * Shows the league header panel in place of the common background, then loads the league
     * details and, after them, its events. The header fields and the bottom_banner value come from
     * the first element of the leagues array.
     */
    public void leaugelook(int id) {

        leaguepanel.setVisibility(View.VISIBLE);

        commonbg.setVisibility(View.INVISIBLE);

        // -41 is the "Sports On TV today" entry

        if(id == -41)

        {

            legName.setText("Sports On TV today");

            legSport.setText("");

            legSeason.setText("");

            legLogo.setTag(api.today_img);

            new ImageLoader(RTXContext, legLogo).execute(api.today_img);

            loadingbalance("Finished Loading.", 0);

            // The TV-today path stores its own banner under the same key, so the saved banner
            // changes with the view.
            GrabTVevent();
            Utilits.saveData(RTXSport.this, "bottom_banner" , api.today_banner);

            return;

        }

        SportsAsyncTask task = new SportsAsyncTask(api.lookup_league + String.valueOf(id),

                new SportsAsyncTask.OnTaskCompleted() {

                    @Override public void onTaskCompleted(String result) {

                        if (isFinishing()) {

                            return;

                        }

                        Log.d("look", "onTaskCompleted: " + api.lookup_league + id );

                        if (result != null && !result.isEmpty()) {

                            try {

                                JSONObject jsonResponse = new JSONObject(result);

                                JSONArray eventsArray = jsonResponse.getJSONArray("leagues");

                                // Any JSONException, including an empty array at index 0, is
                                // handled below: the header is cleared and the league's
                                // events are still fetched.
                                JSONObject EventObject = eventsArray.getJSONObject(0);

                                String strLeague = EventObject.getString("strLeague");

                                String strCurrentSeason = EventObject.getString("strCurrentSeason");

                                // The website value is read and discarded. Because getString
                                // throws when a key is absent, a league without a website takes
                                // the catch branch.
                                EventObject.getString("strWebsite");

                                String strSport = EventObject.getString("strSport");

                                String strLogo = EventObject.getString("strLogo");

                                String strBanner = EventObject.getString("strBanner");

                                legName.setText(strLeague);

                                legSport.setText(strSport);

                                legSeason.setText("CurrentSeason " + strCurrentSeason);

                                // Stores the banner URL under bottom_banner; this class does not
                                // read it back.
                                Utilits.saveData(RTXSport.this, "bottom_banner" , strBanner);

                                legLogo.setTag(strLogo);

                                new ImageLoader(RTXContext, legLogo).execute(strLogo);

                                loadingbalance("Finished Loading.", 0);

                                // Events are requested only after the header is filled, so this
                                // lookup always runs before Grabevent.
                                Grabevent(id);

                            } catch (JSONException e) {

                                Log.e("RTXSport", "JSON Parsing Error: " + e.getMessage(), e);

                                legName.setText("");

                                legSport.setText("");

                                legSeason.setText("");

                                loadingbalance("Finished Loading.", 0);

                                Grabevent(id);

                            }

                        } else {

                            // A null or empty body shows the message but requests no events,
                            // leaving the previous event list in place.
                            Log.e("RTXSport", "Received null or empty event data");

                            loadingbalance("No event data available", 0);

                        }

                    }

                });

        task.execute();

    }

    /**
     * Loads today's TV events into Event_list through tvEventAdapter, reading them from the
     * tvevents key. It is called only from leaugelook with the id -41.
     */
    public void GrabTVevent() {

        SportsAsyncTask task = new SportsAsyncTask(api.events_tv,

                new SportsAsyncTask.OnTaskCompleted() {

                    @Override public void onTaskCompleted(String result) {

                        if (isFinishing()) {

                            return;

                        }

                        Log.d("TVeventURL", "onTaskCompleted: " + api.events_nextleague);

                        if (result != null && !result.isEmpty()) {

                            try {

                                JSONObject jsonResponse = new JSONObject(result);

                                JSONArray EventArray = jsonResponse.getJSONArray("tvevents");

                                Utilits.TVEventname.clear();

                                tmpTVEventname.clear();

                                for (int i = 0; i < EventArray.length(); i++) {

                                    JSONObject EventObject = EventArray.getJSONObject(i);

                                    // Extracting values from JSON

                                    int kidEvent = EventObject.getInt("idEvent");

                                    String kstrSport = EventObject.getString("strSport");

                                    String kstrEvent = EventObject.getString("strEvent");

                                    String kstrEventThumb = EventObject.getString("strEventThumb");

                                    String kstrLogo = EventObject.getString("strLogo");

                                    String kdateEvent = EventObject.getString("dateEvent");

                                    String kstrTime = EventObject.getString("strTime");

                                    String kstrTimeStamp = EventObject.getString("strTimeStamp");

                                    TVEventPortal event = new TVEventPortal(

                                            kidEvent,

                                            kstrSport,

                                            kstrEvent,

                                            kstrEventThumb,

                                            kstrLogo,

                                            kdateEvent,

                                            kstrTime , kstrTimeStamp

                                    );

                                    tmpTVEventname.add(event); // Adding to the desired list

                                }

                                // On success the placeholder is hidden, and setupTVEventename
                                // moves Event_list to the TV adapter so taps open channel dialogs
                                // for these rows.
                                mNoevent.setVisibility(View.GONE);

                                tvEventAdapter.updateEvent(tmpTVEventname);

                                setupTVEventename();

                                loadingbalance("Finished Loading.", 0);

                            } catch (JSONException e) {

                                // On failure only the TV lists are emptied, and the placeholder is
                                // shown.
                                mNoevent.setVisibility(View.VISIBLE);

                                Log.e("RTXSport", "JSON Parsing Error: " + e.getMessage(), e);

                                loadingbalance("No event data available", 0);

                                Utilits.TVEventname.clear();

                                tmpTVEventname.clear();

                                tvEventAdapter.updateEvent(tmpTVEventname);

                            }

                        } else {

                            mNoevent.setVisibility(View.VISIBLE);

                            Log.e("RTXSport", "Received null or empty event data");

                            loadingbalance("No event data available", 0);

                            Utilits.TVEventname.clear();

                            tmpTVEventname.clear();

                            tvEventAdapter.updateEvent(tmpTVEventname);

                        }

                    }

                });

        task.execute();

    }

    /**
     * status 1 shows the loading overlay and keeps it up; any other value sets the text and hides
     * the overlay 2000 ms later, so a final message stays readable for two seconds. A later call
     * inside that window replaces the pending hide, so a new load stays visible.
     */
    public void loadingbalance(String text, int status) {

        if (status == 1) {

            loadingSeq++;

            // Only a GONE overlay is made visible; an INVISIBLE one is left as it is.
            if (mLoadlayout.getVisibility() == View.GONE) {

                mLoadlayout.setVisibility(View.VISIBLE);

            }

            mLoading.setText(text);

        } else {

            mLoading.setText(text);

            // Example: a final message takes seq 7 and posts the hide. A status 1 call 500 ms
            // later raises loadingSeq to 8, so at 2000 ms the Runnable sees 7 != 8 and leaves the
            // overlay up.
            final int seq = ++loadingSeq;

            new Handler().postDelayed(new Runnable() {

                @Override public void run() {

                    if (seq == loadingSeq) {

                        mLoadlayout.setVisibility(View.GONE);

                    }

                }

            }, 2000);

        }

    }

    @Override protected void onDestroy() {

        // On a configuration change the activity is destroyed without finishing, so the statics
        // are kept until the new instance overwrites them in onCreate. The identity check stops an
        // older instance from clearing references that now point to a newer one.
        if (RTXActivity == this && isFinishing()) {

            RTXContext = null;

            RTXActivity = null;

        }

        super.onDestroy();

    }

    @Override public void onBackPressed() {

        // backPressedTime starts at 0, so the first press takes the else branch. Example: a press
        // at t and a second at t+1500 ms give t+2000 > t+1500, and the activity finishes; a second
        // press at t+2500 shows the toast again and restarts the window.
        if (backPressedTime + 2000 > System.currentTimeMillis()) {

            // User pressed back within 2 seconds, so close the app

            if (backToast != null) {

                backToast.cancel();

            }

            finish();

        } else {

            // First back press, show a toast and update the time

            backToast = Toast.makeText(getBaseContext(), "Press back again to exit", Toast.LENGTH_SHORT);

            backToast.show();

            backPressedTime = System.currentTimeMillis();

        }

    }

    @Override protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The layout is also resolved by name, using the layout type.
        setContentView(Utilits.getIDS("activity_rtx_sports", this, Utilits.type_layout));

        // Static references keep this instance available to ImageLoader and activity launches;
        // they are overwritten on each onCreate and cleared when the activity finishes.
        RTXContext = this;
        RTXActivity = this ;

        installID();

        // Favourites are loaded before any fetch because Grableagus marks favourite leagues while
        // parsing.
        FavoritesManager.loadFavorites(getApplicationContext());

        Log.d("time", "onCreate: " + Utilits.getCurrentDateAndTime());

        // All adapters are created before Grab starts, since every callback writes through them.
        // Each wraps a static Utilits list that the click handlers index by position.
        sportAdapter = new SportNameAdapter(this , Utilits.Sportname);
        sportAdapter.applyPreferencesIfExists(this);

        leaguesAdapter = new LeaguesAdapter(this , Utilits.Leaguesname);
        leaguesAdapter.applyPreferencesIfExists(this);

        eventAdapter = new EventAdapter(this , Utilits.Eventname);

        channelAdapter = new ChannelAdapter(this , Utilits.Channelname);

        tvEventAdapter = new TVEventAdapter(this , Utilits.TVEventname);

        // Without a usable API key, the overlay stays up with this message and no request is made.
        if (api.key().equals("") || api.key().isEmpty() || api.key() == null ||
                api.key().equals("Default Name")) {

            loadingbalance("API Key Not found please add And Retry", 1);

        } else {

            Grab();

        }

        // Each search box filters its own adapter on every text change.
        mSearchLeauge.addTextChangedListener(new TextWatcher() {

            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Not used

            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

                leaguesAdapter.getFilter().filter(s);

            }

            @Override public void afterTextChanged(Editable s) {
                // Not used

            }

        });

        mSearchEvent.addTextChangedListener(new TextWatcher() {

            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Not used

            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

                eventAdapter.getFilter().filter(s);

            }

            @Override public void afterTextChanged(Editable s) {
                // Not used

            }

        });

        mSearchSports.addTextChangedListener(new TextWatcher() {

            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Not used

            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

                sportAdapter.getFilter().filter(s);

            }

            @Override public void afterTextChanged(Editable s) {
                // Not used

            }

        });

        // Both settings buttons open the same bottom dialog with both adapters. Only the title and
        // the mode differ: 1 from the sports button, 2 from the league button.
        mSettingSportname.setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(View v) {

                Settings.showBottomDialog(RTXSport.this, "Name",1 , sportAdapter, leaguesAdapter);

            }

        });

        mSettingLauge.setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(View v) {

                Settings.showBottomDialog(RTXSport.this, "Leauge",2 , sportAdapter, leaguesAdapter);

            }

        });

    }

}
