/*
 * Shows a sports calendar screen: a list of sports, a strip of 21 dates, the events for the chosen
 * sport and date, and the TV channels for a tapped event. Grab loads the sports and then calls
 * Grabdate, which fills the dates and calls GrabEvent. Taps on sport or date rows save the
 * selection as preference keys and call GrabEvent again. GrabEvent builds its URL from those keys
 * through calanderlink. Each fetch runs in a SportsAsyncTask whose callback rebuilds an
 * activity-owned temporary list and hands it to an adapter built over a shared Utilits list.
 * loadingbalance drives the loading overlay throughout.
 */
package com.renvavo.sportsguide.sports.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvavo.sportsguide.sports.api;
import com.renvavo.sportsguide.sports.modle.CalanderDateAdapter;
import com.renvavo.sportsguide.sports.modle.CalanderDatePortal;
import com.renvavo.sportsguide.sports.modle.CalanderEventAdapter;
import com.renvavo.sportsguide.sports.modle.CanalderEventportal;
import com.renvavo.sportsguide.sports.modle.ChannelAdapter;
import com.renvavo.sportsguide.sports.modle.ChannelPortal;
import com.renvavo.sportsguide.sports.modle.SportNameAdapterCalander;
import com.renvavo.sportsguide.sports.modle.SportPortalcalander;
import com.renvavo.sportsguide.sports.task.SportsAsyncTask;
import com.renvavo.sportsguide.sports.utilis.ImageLoader;
import com.renvavo.sportsguide.sports.utilis.Utilits;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RTXSportCalander extends Activity {

    public ListView mDatelist;
    public ListView mSportList,mEventlist;
    /**
     * Working lists that each callback clears, fills and passes to an adapter's update method; the
     * adapters themselves were built over the static Utilits lists.
     */
    public ArrayList<ChannelPortal> tmpchannel = new ArrayList<>();
    public ArrayList<SportPortalcalander> tmpSportname=new ArrayList<>();
    public ArrayList<CalanderDatePortal> tmpCalanderdate = new ArrayList<>();
    public ArrayList<CanalderEventportal> tmpCalanderdateevent = new ArrayList<>();
    public ImageView commonbg;
    public RelativeLayout mNamePanel,mNoEvent;
    public ImageView mInfoImage;
    /**
     * Replaced by a new dialog on every showLoadingDialog call, so hideLoadingDialog only reaches
     * the most recent one.
     */
    public ProgressDialog progressDialog;


    //calander value
    public TextView mCalanderMonth,mCalanderdate,mCalanaderDayofweek,mCalanderSport;
    public ImageView mCalanderImageSport;

    public TextView mLoading;
    public RelativeLayout mLoadlayout;
    public ImageView mLoadingImage;
    public LinearLayout mDetailsPanel;
    public SportNameAdapterCalander sportAdaptercalander;
    public CalanderDateAdapter calanderDateAdapter;
    public CalanderEventAdapter calanderEventAdapter;
    public ChannelAdapter channelAdapter;
    public TextView mNoeventText;
    public EditText mSearchSports,mSearchEvent;

    //get date
    public SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Captured once when the activity is constructed and used as "today" for its whole life;
     * Grabdate clones it rather than shifting it, so this value never moves.
     */
    public Calendar calendar = Calendar.getInstance();


    /**
     * Blocks the screen while Grabchannel fetches channels; the matching hideLoadingDialog calls
     * are in every branch of that callback.
     */
    private void showLoadingDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false); // Prevent dismissing with back button
        progressDialog.show();
    }

    /**
     * Safe to call when no dialog was ever created or it is already gone, because of the null and
     * isShowing checks.
     */
    private void hideLoadingDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * First step of the load chain that onCreate starts: sports list, then dates (Grabdate), then
     * events (GrabEvent). The banner is drawn from the saved display keys before the network call
     * returns.
     */
    public void Grab() {
        loadingbalance("Loading Sports list...", 1);
        setinfobanner();
        commonbg.setVisibility(View.INVISIBLE);

        Log.d("testfaild", api.all_sports );

        // The lambda runs when the task finishes; if the result is null or the text "null",
        // nothing happens and the overlay shown with condition 1 stays visible.
        new SportsAsyncTask(api.all_sports,result -> {
            Log.d("testfaild", "onTaskCompleted: "+result);

            if (result!= null && !result.equals("null")) {
                try {
                    // Both lists are emptied before parsing so that a repeated Grab does not
                    // append to earlier rows.
                    Utilits.Sportnamecalander.clear();
                    tmpSportname.clear();
                    JSONObject json = new JSONObject(result);
                    JSONArray eventsArray = json.getJSONArray("sports");

                    for (int i = 0; i < eventsArray.length(); i++) {
                        JSONObject sportobject = eventsArray.getJSONObject(i);

                        int mSportid = sportobject.getInt("idSport");
                        String mSportname = sportobject.getString("strSport");
                        // A missing black-and-white thumb falls back to the all-sports background,
                        // but the other three fields use get methods and throw, sending the whole
                        // parse to the catch block.
                        String mSportbg = sportobject.optString("strSportThumbBW", api.Sport_calander_all_sports);
                        String mSporticon= sportobject.getString("strSportIconGreen");


                        SportPortalcalander portal = new SportPortalcalander(mSportid,mSportname,mSporticon,mSportbg);
                        tmpSportname.add(portal);
                        Log.d("test**", "onTaskCompleted: "+mSportid);
                    }
                    // The list view gets its adapter and click listener before the data arrives,
                    // and the dates are only built after the sports parse succeeds.
                    this.setupSportname();
                    sportAdaptercalander.updatesports(tmpSportname);
                    loadingbalance("Loading the Sports list is successful....", 13);
                    this.Grabdate();

                } catch (JSONException e) {
                    e.printStackTrace();
                    // On a parse error the chain stops here: Grabdate and GrabEvent are not
                    // called, so the date and event lists stay empty.
                    Utilits.Sportnamecalander.clear();
                    tmpSportname.clear();
                    Log.e("MainActivity", "JSON Parsing Error: " + e.getMessage());
                    loadingbalance("Failed to load the game list.....", 2);

                }
            }
        }).execute();

    }



    /**
     * Fetches events for the currently saved sport and date and either fills the event list or
     * shows the no-event panel and hides the event search box.
     */
    public void GrabEvent() {
        loadingbalance("Searching for events related to the date...", 13);

        // calanderlink is evaluated now, when the task is built, so the preference keys must
        // already hold the new selection when this method is called.
        new SportsAsyncTask(calanderlink(),result -> {
            Log.d("testfaild_cal", "onTaskCompleted: "+result);

            if (result!= null && !result.equals("null")) {
                try {
                    // The shared and working event lists are cleared before any branch runs, so a
                    // stale list never survives a new selection.
                    Utilits.CalandermEvent.clear();
                    tmpCalanderdateevent.clear();
                    JSONObject json = new JSONObject(result);
                    // isNull is true both when "events" is absent and when it is JSON null; either
                    // way the else branch shows the empty state instead of throwing.
                    if (!json.isNull("events")) {
                        JSONArray eventsArray = json.getJSONArray("events");

                        for (int i = 0; i < eventsArray.length(); i++) {
                            JSONObject event = eventsArray.getJSONObject(i);

                            // Every field uses opt with a default (0 or ""), so an event with
                            // missing keys still produces a row rather than aborting the loop.
                            int idEvent = event.optInt("idEvent", 0);
                            String idAPIfootball = event.optString("idAPIfootball", "");
                            String strEvent = event.optString("strEvent", "");
                            String strEventAlternate = event.optString("strEventAlternate", "");
                            String strFilename = event.optString("strFilename", "");
                            String strSport = event.optString("strSport", "");
                            String idLeague = event.optString("idLeague", "");
                            String strLeague = event.optString("strLeague", "");
                            String strLeagueBadge = event.optString("strLeagueBadge", "");
                            String strSeason = event.optString("strSeason", "");
                            String strDescriptionEN = event.optString("strDescriptionEN", "");
                            String strHomeTeam = event.optString("strHomeTeam", "");
                            String strAwayTeam = event.optString("strAwayTeam", "");
                            String intHomeScore = event.optString("intHomeScore", "");
                            String intRound = event.optString("intRound", "");
                            String intAwayScore = event.optString("intAwayScore", "");
                            String intSpectators = event.optString("intSpectators", "");
                            String strOfficial = event.optString("strOfficial", "");
                            String strTimestamp = event.optString("strTimestamp", "");
                            String dateEvent = event.optString("dateEvent", "");
                            String dateEventLocal = event.optString("dateEventLocal", "");
                            String strTime = event.optString("strTime", "");
                            String strTimeLocal = event.optString("strTimeLocal", "");
                            String strGroup = event.optString("strGroup", "");
                            String idHomeTeam = event.optString("idHomeTeam", "");
                            String strHomeTeamBadge = event.optString("strHomeTeamBadge", "");
                            String idAwayTeam = event.optString("idAwayTeam", "");
                            String strAwayTeamBadge = event.optString("strAwayTeamBadge", "");
                            String intScore = event.optString("intScore", "");
                            String intScoreVotes = event.optString("intScoreVotes", "");
                            String strResult = event.optString("strResult", "");
                            String idVenue = event.optString("idVenue", "");
                            String strVenue = event.optString("strVenue", "");
                            String strCountry = event.optString("strCountry", "");
                            String strCity = event.optString("strCity", "");
                            String strPoster = event.optString("strPoster", "");
                            String strSquare = event.optString("strSquare", "");
                            String strFanart = event.optString("strFanart", "");
                            String strThumb = event.optString("strThumb", "");
                            String strBanner = event.optString("strBanner", "");
                            String strMap = event.optString("strMap", "");
                            String strTweet1 = event.optString("strTweet1", "");
                            String strTweet2 = event.optString("strTweet2", "");
                            String strTweet3 = event.optString("strTweet3", "");
                            String strVideo = event.optString("strVideo", "");
                            String strStatus = event.optString("strStatus", "");
                            String strPostponed = event.optString("strPostponed", "");
                            String strLocked = event.optString("strLocked", "");

                            CanalderEventportal portal = new CanalderEventportal(idEvent, idAPIfootball, strEvent, strEventAlternate,
                                    strFilename, strSport, idLeague, strLeague, strLeagueBadge, strSeason, strDescriptionEN,
                                    strHomeTeam, strAwayTeam, intHomeScore, intRound, intAwayScore, intSpectators, strOfficial,
                                    strTimestamp, dateEvent,dateEventLocal, strTime, strTimeLocal, strGroup, idHomeTeam, strHomeTeamBadge, idAwayTeam, strAwayTeamBadge, intScore,
                                    intScoreVotes, strResult, idVenue, strVenue, strCountry, strCity, strPoster, strSquare, strFanart, strThumb,
                                    strBanner, strMap, strTweet1, strTweet2, strTweet3, strVideo, strStatus, strPostponed, strLocked);
                            tmpCalanderdateevent.add(portal);
                        }
                        // Re-attaches the adapter and a fresh click listener on each successful
                        // load before the new list is pushed.
                        this.setupevent();
                        calanderEventAdapter.updateEvent(tmpCalanderdateevent);
                        // Condition 2 hides the loading overlay after a 2000 ms delay rather than
                        // at once.
                        loadingbalance("Finished Loading..", 2);
                        mNoEvent.setVisibility(View.GONE);
                        mSearchEvent.setVisibility(View.VISIBLE);
                    }
                    else {
                        Utilits.CalandermEvent.clear();
                        tmpCalanderdateevent.clear();
                        calanderEventAdapter.updateEvent(tmpCalanderdateevent);
                        loadingbalance("Finished Loading..", 2);
                        mNoEvent.setVisibility(View.VISIBLE);
                        mSearchEvent.setVisibility(View.GONE);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Utilits.CalandermEvent.clear();
                    tmpCalanderdateevent.clear();
                    calanderEventAdapter.updateEvent(tmpCalanderdateevent);
                    mNoEvent.setVisibility(View.VISIBLE);
                    mSearchEvent.setVisibility(View.GONE);
                    Log.e("MainActivity", "JSON Parsing Error: " + e.getMessage());
                    // This parse-error branch hides the loading layout and refreshes the
                    // adapter with the emptied list.
                    loadingbalance("Error(code 141452-e2)", 2);
                }
            }
            else {
                // A null or "null" result only logs; the lists, the empty-state panel and the
                // overlay keep their previous state.
                Log.d("testfaild", "null event");
            }
        }).execute();

    }


    /**
     * Looks up TV channels for one event and always ends by opening the channel dialog with the
     * passed event name, league, time and thumbnail, even when the list is empty.
     */
    public void Grabchannel(int mEventId, String kEventname, String kEventleague, String kDateandtime, String kThumURL) {
        Log.d("channellink", "Grabchannel: "+api.lookup_tv+mEventId);
        showLoadingDialog();
        new com.renvavo.sportsguide.sports.task.SportsAsyncTask(api.lookup_tv+mEventId, result -> {
            // Skips all list and dialog work once the activity is finishing, so no dialog is
            // opened on a closing screen.
            if (!isFinishing()) {

            Utilits.Channelname.clear();
            tmpchannel.clear();

            // Only null and "" are treated as no data here; a body of the text "null" passes this
            // check, fails in new JSONObject and reaches the catch branch, which has the same
            // empty-list outcome.
            if (result != null && !result.isEmpty()) {
                try {
                    JSONObject json = new JSONObject(result);
                    JSONArray eventsArray = json.getJSONArray("tvevent");

                    // seenChannels records each strChannel, so repeated values are added to the
                    // list only once.
                    Set<String> seenChannels = new HashSet<>();

                    for (int i = 0; i < eventsArray.length(); i++) {
                        JSONObject event = eventsArray.getJSONObject(i);

                        // These get calls throw on any missing key, so one incomplete entry
                        // discards every channel already collected and the dialog opens empty.
                        int idEvent = event.getInt("idEvent");
                        String strSport = event.getString("strSport");
                        String strEvent = event.getString("strEvent");
                        String strEventThumb = event.getString("strEventThumb");
                        String strLogo = event.getString("strLogo");
                        String strChannel = event.getString("strChannel");
                        String strTimeStamp = event.getString("strTimeStamp");
                        // Set.add returns false for a name already seen, so with channels A, B, A
                        // only the first A and B are kept, in that order.
                        if (!seenChannels.add(strChannel)) {
                            continue;
                        }

                        //  Add to list
                        ChannelPortal portal = new ChannelPortal(idEvent, strSport, strEvent, strEventThumb, strLogo, strChannel, strTimeStamp);
                        tmpchannel.add(portal);
                        Log.d("Duplicate", "onTaskCompleted: "+strChannel);
                    }
                    // The adapter is updated before the dialog is shown so the dialog opens with
                    // the new rows.
                    channelAdapter.updateChannel(tmpchannel);
                    Utilits.showchannelDialog(RTXSportCalander.this,channelAdapter,kEventname,kEventleague,kDateandtime,kThumURL);
                    hideLoadingDialog();

                } catch (JSONException e) {
                    // Parse failure still shows the dialog, with an emptied adapter, and dismisses
                    // the progress dialog.
                    Utilits.Channelname.clear();
                    tmpchannel.clear();
                    channelAdapter.updateChannel(tmpchannel);
                    Utilits.showchannelDialog(RTXSportCalander.this,channelAdapter,kEventname,kEventleague,kDateandtime,kThumURL);
                    hideLoadingDialog();
                }
            } else {
                Utilits.Channelname.clear();
                tmpchannel.clear();
                channelAdapter.updateChannel(tmpchannel);
                Utilits.showchannelDialog(RTXSportCalander.this,channelAdapter,kEventname,kEventleague,kDateandtime,kThumURL);
                hideLoadingDialog();
            }
            }
        }).execute();


    }




    /**
     * Builds a fixed window of 21 dates around the stored calendar value: five past days, today
     * and fifteen future days, oldest first, so today lands at index 5.
     */
    public void Grabdate (){
        loadingbalance("Collecting data....",13);

        // Both lists are cleared first so each call produces exactly 21 entries instead of adding
        // to old ones.
        tmpCalanderdate.clear();
        Utilits.Calanderdate.clear();

        //setcalanderdate

        for (int i = 5; i > 0; i--) {
            // The clone is needed because Calendar.add mutates its object; shifting calendar
            // itself would move "today" for every later date.
            Calendar pastCalendar = (Calendar) calendar.clone();
            // i counts down from 5 to 1, so offsets run -5, -4, -3, -2, -1 and the past dates are
            // added in ascending order.
            pastCalendar.add(Calendar.DAY_OF_YEAR, -i);
            CalanderDatePortal portal = new CalanderDatePortal(sdf.format(pastCalendar.getTime()));
            tmpCalanderdate.add(portal);
        }

        // 2. Add today
        CalanderDatePortal portal = new CalanderDatePortal(sdf.format(calendar.getTime()));
        // Today sits between the past and future loops, giving the 5 + 1 + 15 layout.
        tmpCalanderdate.add(portal);

        // 3. Add future dates
        for (int i = 1; i <= 15; i++) {
            // Offsets 1 to 15 are applied to fresh clones, each counted from today, not from the
            // previous entry.
            Calendar futureCalendar = (Calendar) calendar.clone();
            futureCalendar.add(Calendar.DAY_OF_YEAR, i);
            CalanderDatePortal portalfur = new CalanderDatePortal(sdf.format(futureCalendar.getTime()));
            tmpCalanderdate.add(portalfur);
        }


        // Pushes the new dates before setupdate attaches the adapter and listener.
        calanderDateAdapter.updatedatelist(tmpCalanderdate);
        loadingbalance("Collecting data....",13);
        // GrabEvent runs last so the first event fetch uses the date and sport keys that onCreate
        // saved.
        this.setupdate();
        this.GrabEvent();
    }


    /**
     * Joins the event base address with the saved date key and then the sport key, for example
     * "?d=" plus a yyyy-MM-dd date followed by "&s=Soccer", or by nothing for all sports.
     */
    public String calanderlink(){
        String sportname = Utilits.getData(RTXSportCalander.this,"calandersport");
        String date = Utilits.getData(RTXSportCalander.this,"calanderdate");
        return api.calander_event+date+sportname;
    }


    /**
     * Each view is found by a resource name passed to Utilits.getIDS; this must run after
     * setContentView and before any method that touches these fields.
     */
    public void installID (){
        mDatelist = this.findViewById(Utilits.getIDS("id_date",this,Utilits.type_ids));
        mSportList = this.findViewById(Utilits.getIDS("id_sport",this,Utilits.type_ids));
        mEventlist = this.findViewById(Utilits.getIDS("id_event",this,Utilits.type_ids));
        commonbg = this.findViewById(Utilits.getIDS("commonbg",this,Utilits.type_ids));
        mNamePanel = this.findViewById(Utilits.getIDS("nameleaguepanel",this,Utilits.type_ids));
        mNoEvent = this.findViewById(Utilits.getIDS("noevent",this,Utilits.type_ids));
        mInfoImage =this.findViewById(Utilits.getIDS("lLogo", this, Utilits.type_ids));
        mLoading =this.findViewById(Utilits.getIDS("loading_text", this, Utilits.type_ids));
        mLoadlayout =this.findViewById(Utilits.getIDS("Loading_base", this, Utilits.type_ids));
        mLoadingImage =this.findViewById(Utilits.getIDS("loading_img", this, Utilits.type_ids));
        mDetailsPanel=this.findViewById(Utilits.getIDS("details_panel", this, Utilits.type_ids));

        mCalanderMonth=this.findViewById(Utilits.getIDS("calander_month", this, Utilits.type_ids));
        mCalanderdate=this.findViewById(Utilits.getIDS("calander_date", this, Utilits.type_ids));
        mCalanaderDayofweek=this.findViewById(Utilits.getIDS("day_of_week", this, Utilits.type_ids));
        mCalanderSport=this.findViewById(Utilits.getIDS("Sport_name_calander", this, Utilits.type_ids));
        mCalanderImageSport=this.findViewById(Utilits.getIDS("Sport_icon_white", this, Utilits.type_ids));

        mSearchSports = this.findViewById(Utilits.getIDS("search_sports", this, Utilits.type_ids));
        mSearchEvent = this.findViewById(Utilits.getIDS("search_event", this, Utilits.type_ids));
    }

    /**
     * Always updates the message and a random image, then acts on load_condition: 1 shows the
     * overlay, 2 hides it after 2000 ms, 13 shows it only if it is GONE; any other value leaves
     * the visibility unchanged.
     */
    public void loadingbalance(String loading_msg,int load_condition){
            mLoading.setText(loading_msg);
            mLoadingImage.setImageResource(Utilits.RandomImage(RTXSportCalander.this));
        if (load_condition == 1) {
            mLoadlayout.setVisibility(View.VISIBLE);
        } else if (load_condition == 2) {

            // The Handler is created on the calling thread and the hide runs 2000 ms later, so a
            // show issued within that window can still be undone by this pending hide.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    mLoadlayout.setVisibility(View.GONE);
                }
            }, 2000);
        }else if (load_condition == 13) {
            // Condition 13 only changes GONE to VISIBLE; an INVISIBLE overlay stays as it is.
            if (mLoadlayout.getVisibility() == View.GONE) {
                mLoadlayout.setVisibility(View.VISIBLE);
            }
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is looked up by name, and installID right after depends on it being set.
        setContentView(Utilits.getIDS("activity_rtx_sport_calander", this, Utilits.type_layout));

        //installing ids
        this.installID();

        // The initial selection is today's date and no sport filter; the stored date key carries
        // its "?d=" prefix so calanderlink can append it directly.
        String formattedDate = sdf.format(calendar.getTime());
        Utilits.saveData(RTXSportCalander.this,"calanderdate", "?d="+formattedDate);
        Utilits.saveData(RTXSportCalander.this,"calandersport", "");
        // These display and image keys are written through RTXSport.RTXActivity, while
        // setinfobanner reads them back through this activity.
        Utilits.saveData(RTXSport.RTXActivity,"display_sport", "All Sports");
        Utilits.saveData(RTXSport.RTXActivity,"display_date", formattedDate);
        Utilits.saveData(RTXSport.RTXActivity,"bg_url", api.Sport_calander_all_sports);
        Utilits.saveData(RTXSport.RTXActivity,"icon_url", api.Image_calander_all_sport_icon);

        //Setup Adapter
        sportAdaptercalander = new SportNameAdapterCalander(this, Utilits.Sportnamecalander);
        // All four adapters are created before Grab so that the list setup methods and the async
        // callbacks find them non-null.
        calanderDateAdapter = new CalanderDateAdapter(this, Utilits.Calanderdate);
        calanderEventAdapter = new CalanderEventAdapter(this, Utilits.CalandermEvent);
        channelAdapter = new ChannelAdapter(this, Utilits.Channelname);


        //Grabing
        this.Grab();

        //Search
        mSearchSports.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke hands the current text to the sport adapter's filter.
                sportAdaptercalander.getFilter().filter(s); // Calls your custom filter logic
            }

            public void afterTextChanged(Editable s) {}
        });
        //Search
        mSearchEvent.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke filters the event adapter with the current text.
                calanderEventAdapter.getFilter().filter(s); // Calls your custom filter logic
            }

            public void afterTextChanged(Editable s) {}
        });

    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Redraws the header from the saved display keys; callers save the new sport or date first so
     * the banner shows the selection just made.
     */
    public void setinfobanner(){
        String kSportname = Utilits.getData(RTXSportCalander.this,"display_sport");
        String kDate = Utilits.getData(RTXSportCalander.this,"display_date");

        String kIcon = Utilits.getData(RTXSportCalander.this,"icon_url");
        String kBg = Utilits.getData(RTXSportCalander.this,"bg_url");
        // The three parts are used as month, day number and day of week, in that order.
        String[] parts = Utilits.getFormattedDate(kDate);
        mCalanderMonth.setText(parts[0]);
        mCalanderdate.setText(parts[1]);
        mCalanaderDayofweek.setText( parts[2]);
        mCalanderSport.setText(kSportname);
        // The view's tag is set to the URL that is then loaded into it.
        mCalanderImageSport.setTag(kIcon);
        new ImageLoader( RTXSport.RTXContext, mCalanderImageSport).execute(kIcon);
        mInfoImage.setTag(kBg);
        new ImageLoader(RTXSport.RTXContext,mInfoImage).execute(kBg);
    }


    /**
     * Called after each successful sports load, so the adapter is reattached and the click
     * listener replaced each time.
     */
    public void setupSportname() {
        ListView mListName = mSportList;
        if (mListName == null) {
            Log.e("RTXSport", "Sport ListView (portal_list_name) not found");
            return;
        }
        mListName.setAdapter(sportAdaptercalander);
        mListName.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListName.setClickable(true);
        mListName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is read from the shared Utilits list by position, so the index matches
                // what the adapter holds, not necessarily tmpSportname.
                SportPortalcalander portal = Utilits.Sportnamecalander.get(position);
                String sportname = portal.getSportname();
                String sportthumb = portal.getSportthumb();
                String sporticon = portal.getSporticon();
                // The sport key is stored with its "&s=" prefix, ready to follow the date key in
                // calanderlink.
                Utilits.saveData(RTXSport.RTXActivity,"calandersport", "&s="+sportname);
                Utilits.saveData(RTXSport.RTXActivity,"display_sport", sportname);
                Utilits.saveData(RTXSport.RTXActivity,"bg_url", sportthumb);
                Utilits.saveData(RTXSport.RTXActivity,"icon_url",sporticon);
                // The adapter is refreshed from the full working list on each tap.
                sportAdaptercalander.updatesports(tmpSportname);
                //Calander
                GrabEvent();
                setinfobanner();
            }
        });
    }



    /**
     * Reattaches the date adapter and replaces its click listener; Grabdate calls it on each run.
     */
    public void setupdate() {
        ListView mListName = mDatelist;
        if (mListName == null) {
            Log.e("RTXSport", "Sport ListView (portal_list_name) not found");
            return;
        }
        mListName.setAdapter(calanderDateAdapter);
        mListName.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListName.setClickable(true);
        mListName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Like the sport list, the tapped date is read from the shared Utilits list by
                // position.
                CalanderDatePortal portal = Utilits.Calanderdate.get(position);
                String sportname = portal.getmDate();

                // Only the date changes; the saved sport key is kept, so the next fetch combines
                // the new date with the current sport.
                Utilits.saveData(RTXSport.RTXActivity,"calanderdate", "?d="+sportname);
                Utilits.saveData(RTXSport.RTXActivity,"display_date", sportname);
                //Calander
                GrabEvent();
                setinfobanner();
            }
        });
    }

    /**
     * Reattaches the event adapter; a tap saves the bottom banner key and opens the channel lookup
     * for that event.
     */
    public void setupevent() {
        ListView mListName = mEventlist;
        if (mListName == null) {
            Log.e("RTXSport", "Sport ListView (portal_list_name) not found");
            return;
        }
        mListName.setAdapter(calanderEventAdapter);
        mListName.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListName.setClickable(true);
        mListName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The bottom banner key is written before the event row is read.
                Utilits.saveData(RTXSportCalander.this,"bottom_banner",api.calander_banner);
                CanalderEventportal portal = Utilits.CalandermEvent.get(position);
                int mEventId = portal.getIdEvent();
                String mEventname = portal.getStrEvent();
                String mEventleague = portal.getStrLeague();
                String mDateandtime = portal.getStrTimestamp();
                String mThumURL = portal.getStrThumb();
                // Empty strings and the literal text "null" both fall back to the no-thumb image,
                // since optString in GrabEvent can store either.
                if (mThumURL.isEmpty() || mThumURL.equals("null")) {
                    mThumURL = api.image_no_thumb_image;
                }

                // The event id picks the channel lookup URL, and the other four values only label
                // the dialog.
                Grabchannel(mEventId,mEventname,mEventleague,mDateandtime,mThumURL);
            }
        });
    }
}
