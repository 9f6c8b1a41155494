/*
 * Routes clicks on the films screen's menu and dialog buttons, with the action code choosing the
 * behaviour. The actions cover opening other activities, paywall-gated sections, a PIN-guarded
 * action, closing or quitting from the error dialog, clearing favourites or history, building the
 * sort dialog, opening search, and switching between films and series. Several navigation branches
 * first call showMainContent, then store the clicked view as menuFocusView and give it focus. The
 * sort branch is the largest. It shows options by content type and mode, chains D-pad focus
 * through the visible ones, attaches a SortOptionListener to each, and focuses the one for the
 * current sort key.
 */
package app.epg;

import android.app.AlertDialog;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import app.dialog.CompoundCheckListener;
import app.session.ContentRepository;
import app.util.AppUtils;
import app.util.CallbackRouter;

import com.albevo.wave_iptv.FilmsActivity;

public final class FilmsClickListener implements android.view.View.OnClickListener {
    /**
     * Codes 0 to 19 have their own case. Any other value opens the paywall dialog labelled with
     * ui_my_wave_vod.
     */
    public final int action;
    public final com.albevo.wave_iptv.FilmsActivity activity;

    public FilmsClickListener(com.albevo.wave_iptv.FilmsActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(android.view.View v) {
        switch (action) {
            case 0:
                DecelerateInterpolator interpolator9 = com.albevo.wave_iptv.FilmsActivity.decelerateInterpolator;
                com.albevo.wave_iptv.FilmsActivity activity9 = activity;
                activity9.showMainContent();
                int[] flags12 = com.albevo.wave_iptv.VideoPlayerActivity_TV.playerFlags;
                // Both player statics are cleared while holding the VideoPlayerActivity_TV class
                // monitor, the same lock its static synchronized methods use. This happens before
                // MainActivity2 is started.
                synchronized (com.albevo.wave_iptv.VideoPlayerActivity_TV.class) {
                    com.albevo.wave_iptv.VideoPlayerActivity_TV.currentSession = null;
                }
                synchronized (com.albevo.wave_iptv.VideoPlayerActivity_TV.class) {
                    com.albevo.wave_iptv.VideoPlayerActivity_TV.sessionCache = null;
                }
                
                android.content.Intent i9 = new android.content.Intent(activity9, com.albevo.wave_iptv.MainActivity2.class);
                i9.putExtra("extra_focus_integrated_menu_on_start", true);
                activity9.startActivity(i9);
                activity9.menuFocusView = v;
                v.requestFocus();
                return;
            case 1:
                DecelerateInterpolator interpolator10 = com.albevo.wave_iptv.FilmsActivity.decelerateInterpolator;
                com.albevo.wave_iptv.FilmsActivity activity10 = activity;
                activity10.showMainContent();
                // Favourites and history differ only in the label passed to showPaywallDialog and
                // the FilterFocusCallback code: 2 for "favoris" and 1 for "historique".
                AppUtils.showPaywallDialog(activity10, "favoris", new FilterFocusCallback(activity10, v, 2));
                return;
            case 2:
                DecelerateInterpolator interpolator11 = com.albevo.wave_iptv.FilmsActivity.decelerateInterpolator;
                com.albevo.wave_iptv.FilmsActivity activity11 = activity;
                activity11.showMainContent();
                AppUtils.showPaywallDialog(activity11, "historique", new FilterFocusCallback(activity11, v, 1));
                return;
            case 3:
                DecelerateInterpolator interpolator3 = com.albevo.wave_iptv.FilmsActivity.decelerateInterpolator;
                com.albevo.wave_iptv.FilmsActivity activity3 = activity;
                activity3.showMainContent();
                int id3 = v.getId();
                // -1 is View.NO_ID, so only a real view id is stored in lastKeyCode.
                if (id3 != -1) activity3.lastKeyCode = id3;
                android.content.Intent intent = new android.content.Intent(activity3, com.albevo.wave_iptv.GlobalSearchActivity.class);
                activity3.startActivity(intent);
                activity3.menuFocusView = v;
                v.requestFocus();
                return;
            case 4:
                DecelerateInterpolator interpolator4 = com.albevo.wave_iptv.FilmsActivity.decelerateInterpolator;
                com.albevo.wave_iptv.FilmsActivity activity4 = activity;
                // The task runs at once when there is no favoritesManager or when
                // profile_pin_lock_settings is false. A missing preference counts as false.
                FilmsFocusTask2 filmsFocusTask22 = new FilmsFocusTask2(activity4, v, 2);
                ContentRepository manager3 = activity4.favoritesManager;
                if (manager3 == null) {
                    filmsFocusTask22.run();
                    return;
                }
                android.content.SharedPreferences sharedPreferences = (android.content.SharedPreferences) manager3.store;
                if (!sharedPreferences.getBoolean("profile_pin_lock_settings", false)) {
                    filmsFocusTask22.run();
                    return;
                }
                ContentRepository manager4 = activity4.favoritesManager;
                if (manager4 == null) {
                    filmsFocusTask22.run();
                    return;
                }
                // isFirstLoad acts as a one-shot guard. The first click with the lock on sets it
                // and starts PIN verification through runInBackground. Later clicks return without
                // effect while it stays true.
                if (!activity4.isFirstLoad) {
                    activity4.isFirstLoad = true;
                    PinVerifyCallback pinVerifyCallback = new PinVerifyCallback(activity4, filmsFocusTask22);
                    manager4.runInBackground(pinVerifyCallback);
                    return;
                }
                return;
            case 5:
                DecelerateInterpolator interpolator5 = com.albevo.wave_iptv.FilmsActivity.decelerateInterpolator;
                com.albevo.wave_iptv.FilmsActivity activity5 = activity;
                // Action 5 runs FilmsMenuAction code 28 only through runIfProfileUnlocked.
                activity5.runIfProfileUnlocked(new FilmsMenuAction(activity5, 28));
                return;
            case 6:
                activity.errorDialog.dismiss();
                return;
            case 7:
                com.albevo.wave_iptv.FilmsActivity activity7 = activity;
                activity7.errorDialog.dismiss();
                try {
                    // Clearing unlocked profiles is best effort. Any exception is swallowed, so
                    // finishAffinity still runs and finishes this activity and those below it in
                    // the task that share its affinity.
                    ContentRepository.getInstance(activity7.getApplicationContext()).clearUnlockedProfiles();
                } catch (Exception unused) {
                }
                activity7.finishAffinity();
                return;
            case 8:
                DecelerateInterpolator interpolator7 = com.albevo.wave_iptv.FilmsActivity.decelerateInterpolator;
                com.albevo.wave_iptv.FilmsActivity activity8 = activity;
                activity8.getClass();
                // Builds the delete-favourites confirmation. Cancel dismisses through
                // DialogDismissListener2, and confirm hands the same dialog to ClearFilmsListener
                // code 0.
                AlertDialog.Builder builder10 = new AlertDialog.Builder(activity8, com.albevo.wave_iptv.R.style.AlertDialogTheme);
                View dialogView8 = activity8.getLayoutInflater().inflate(com.albevo.wave_iptv.R.layout.delete_favorites_dialog, (android.view.ViewGroup) null);
                builder10.setView(dialogView8);
                Button cancelBtn8 = (Button) dialogView8.findViewById(com.albevo.wave_iptv.R.id.btnCancel);
                final Button confirmBtn8 = (Button) dialogView8.findViewById(com.albevo.wave_iptv.R.id.btnConfirm);
                final AlertDialog dialog8 = builder10.create();
                final DialogDismissListener2 dialogDismissListener216 = new DialogDismissListener2(dialog8, 1);
                cancelBtn8.setOnClickListener(dialogDismissListener216);
                confirmBtn8.setOnClickListener(new ClearFilmsListener(activity8, dialog8, 0));
                dialog8.show();
                return;
            case 9:
                DecelerateInterpolator interpolator8 = com.albevo.wave_iptv.FilmsActivity.decelerateInterpolator;
                // Actions 9 and 10 open the same clear-history dialog.
                activity.showClearHistoryDialog();
                return;
            case 10:
                DecelerateInterpolator interpolator19 = com.albevo.wave_iptv.FilmsActivity.decelerateInterpolator;
                activity.showClearHistoryDialog();
                return;
            case 11:
                DecelerateInterpolator interpolator14 = com.albevo.wave_iptv.FilmsActivity.decelerateInterpolator;
                com.albevo.wave_iptv.FilmsActivity activity14 = activity;
                AlertDialog.Builder builder15 = new AlertDialog.Builder(activity14, com.albevo.wave_iptv.R.style.AlertDialogTheme);
                View dialogView16 = activity14.getLayoutInflater().inflate(com.albevo.wave_iptv.R.layout.sort_dialog, (android.view.ViewGroup) null);
                View byName16 = dialogView16.findViewById(com.albevo.wave_iptv.R.id.sortByName);
                View byDate16 = dialogView16.findViewById(com.albevo.wave_iptv.R.id.sortByDate);
                View byAdd16 = dialogView16.findViewById(com.albevo.wave_iptv.R.id.sortByAddDate);
                View byOrder16 = dialogView16.findViewById(com.albevo.wave_iptv.R.id.sortByPlaylistOrder);
                View byNote16 = dialogView16.findViewById(com.albevo.wave_iptv.R.id.sortByRating);
                View byType16 = dialogView16.findViewById(com.albevo.wave_iptv.R.id.sortByType);
                TextView tvAdd16 = (TextView) dialogView16.findViewById(com.albevo.wave_iptv.R.id.sortByAddDateLabel);
                TextView tvOrder16 = (TextView) dialogView16.findViewById(com.albevo.wave_iptv.R.id.sortByPlaylistOrderLabel);
                
                // Release-date sorting is offered only for series, or in favourites mode, which
                // counts as series here.
                boolean isSeries16 = false;
                if (activity14.favoritesMode) isSeries16 = true;
                else {
                    String type16 = activity14.contentType;
                    if (type16 != null && type16.equals("series")) isSeries16 = true;
                }
                byDate16.setVisibility(isSeries16 ? android.view.View.VISIBLE : android.view.View.GONE);
                
                // In favorites or history the add-date option is always offered; otherwise only outside the "all" group and when there is data
                boolean showAddDate16 = !activity14.favoritesMode && !activity14.fromFavorites
                        ? (com.albevo.wave_iptv.FilmsActivity.isAllGroupsId(activity14.currentGroupId) ? false : !activity14.countCache.isEmpty())
                        : true;
                // For example, films in an ordinary group with a non-empty countCache show this
                // option, while the all-groups id hides it.
                byAdd16.setVisibility(showAddDate16 ? android.view.View.VISIBLE : android.view.View.GONE);
                // In history (fromFavorites), the add-date row is relabelled with
                // ui_derniers_visionnes.
                if (tvAdd16 != null) tvAdd16.setText(activity14.fromFavorites ? com.albevo.wave_iptv.R.string.ui_derniers_visionnes : com.albevo.wave_iptv.R.string.ui_date_dajout);
                
                byOrder16.setVisibility(android.view.View.VISIBLE);
                if (tvOrder16 != null) tvOrder16.setText(com.albevo.wave_iptv.R.string.ui_ordre_de_la_playlist);
                if (byType16 != null) byType16.setVisibility(android.view.View.GONE);
                
                // Name always comes first. The other options follow in the order date, add date,
                // playlist order, rating, each only if visible, and this becomes the up/down focus
                // order.
                java.util.ArrayList<View> optionViews16 = new java.util.ArrayList<>();
                optionViews16.add(byName16);
                if (byDate16.getVisibility() == android.view.View.VISIBLE) optionViews16.add(byDate16);
                if (byAdd16.getVisibility() == android.view.View.VISIBLE) optionViews16.add(byAdd16);
                if (byOrder16.getVisibility() == android.view.View.VISIBLE) optionViews16.add(byOrder16);
                if (byNote16.getVisibility() == android.view.View.VISIBLE) optionViews16.add(byNote16);

                SwitchCompat switchSort16 = (SwitchCompat) dialogView16.findViewById(com.albevo.wave_iptv.R.id.switchSortOrder);
                if (switchSort16 != null) {
                    switchSort16.setFocusable(true);
                    switchSort16.setFocusableInTouchMode(true);
                    // The switch starts from activity.groupsLoaded, and its changes go to
                    // CompoundCheckListener code 3.
                    switchSort16.setChecked(activity14.groupsLoaded);
                    switchSort16.setOnCheckedChangeListener(new CompoundCheckListener(activity14, 3));
                }

                java.util.ArrayList<View> focusList16 = new java.util.ArrayList<>();
                // The switch heads the focus chain, above all options.
                if (switchSort16 != null) focusList16.add(switchSort16);
                focusList16.addAll(optionViews16);

                // Chain up/down focus through the visible focusable options
                if (!focusList16.isEmpty()) {
                    java.util.List<View> visibleFocusableViews16 = new java.util.ArrayList<>();
                    // Views without an id are skipped, since setNextFocusUpId and
                    // setNextFocusDownId need a real id.
                    for (View v16 : focusList16)
                        if (v16 != null && v16.getVisibility() == View.VISIBLE && v16.isFocusable() && v16.getId() != View.NO_ID)
                            visibleFocusableViews16.add(v16);

                    if (!visibleFocusableViews16.isEmpty()) {
                        for (int i16 = 0; i16 < visibleFocusableViews16.size(); i16++) {
                            View current16 = visibleFocusableViews16.get(i16);
                            // The ends point to themselves, so pressing up on the first entry or
                            // down on the last keeps focus in place. For example, with switch,
                            // name and add date: name goes up to the switch and down to add date,
                            // and add date goes down to itself.
                            View prev16 = i16 > 0 ? visibleFocusableViews16.get(i16 - 1) : current16;
                            View next16 = i16 < visibleFocusableViews16.size() - 1 ? visibleFocusableViews16.get(i16 + 1) : current16;
                            current16.setNextFocusUpId(prev16.getId());
                            current16.setNextFocusDownId(next16.getId());
                        }
                    }
                }

                // Sort indicators are updated on the view before the dialog is built from it.
                activity14.updateSortIndicators(dialogView16);
                builder15.setView(dialogView16);
                
                AlertDialog dialog16 = builder15.create();

                // The listeners are attached after create() because each receives the dialog
                // instance along with the dialog view.
                byName16.setOnClickListener(new SortOptionListener(activity14, dialogView16, dialog16, 0));
                byDate16.setOnClickListener(new SortOptionListener(activity14, dialogView16, dialog16, 1));
                byAdd16.setOnClickListener(new SortOptionListener(activity14, dialogView16, dialog16, 2));
                byOrder16.setOnClickListener(new SortOptionListener(activity14, dialogView16, dialog16, 3));
                byNote16.setOnClickListener(new SortOptionListener(activity14, dialogView16, dialog16, 4));
                
                // Initial focus goes to the option for the current sort key when that option is
                // visible, and otherwise to name. For example, key "note" with the rating row
                // hidden falls back to name.
                String sysKey16 = activity14.resolveSortKey(dialogView16);
                View focusTarget16 = byName16;
                if ("date_sortie".equals(sysKey16) && byDate16.getVisibility() == android.view.View.VISIBLE) focusTarget16 = byDate16;
                else if ("date_ajout".equals(sysKey16) && byAdd16.getVisibility() == android.view.View.VISIBLE) focusTarget16 = byAdd16;
                else if ("ordre_playlist".equals(sysKey16) && byOrder16.getVisibility() == android.view.View.VISIBLE) focusTarget16 = byOrder16;
                else if ("note".equals(sysKey16) && byNote16.getVisibility() == android.view.View.VISIBLE) focusTarget16 = byNote16;

                // Focus is requested only after show(), once the options are attached to the
                // dialog window.
                dialog16.show();
                // The transparent window background leaves only the inflated layout's own
                // background visible.
                if (dialog16.getWindow() != null) dialog16.getWindow().setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(android.graphics.Color.TRANSPARENT));
                focusTarget16.requestFocus();
                return;
            case 12:
                com.albevo.wave_iptv.FilmsActivity activity2 = activity;
                // The search view is collapsed before global search opens.
                activity2.searchView.setIconified(true);
                activity2.openGlobalSearch();
                return;
            case 13:
                DecelerateInterpolator interpolator12 = com.albevo.wave_iptv.FilmsActivity.decelerateInterpolator;
                activity.openGlobalSearch();
                return;
            case 14:
                DecelerateInterpolator interpolator = com.albevo.wave_iptv.FilmsActivity.decelerateInterpolator;
                FilmsActivity activity1 = activity;
                activity1.openGlobalSearch();
                return;
            case 15:
                DecelerateInterpolator interpolator16 = com.albevo.wave_iptv.FilmsActivity.decelerateInterpolator;
                com.albevo.wave_iptv.FilmsActivity activity16 = activity;
                activity16.showMainContent();
                int id16 = v.getId();
                if (id16 != -1) activity16.lastKeyCode = id16;
                android.content.Intent i16 = new android.content.Intent(activity16, com.albevo.wave_iptv.ProfileSelectionActivity.class);
                // Profile selection is started for a result with request code 4, after the clicked
                // id is saved like in action 3.
                activity16.startActivityForResult(i16, 4);
                return;
            case 16:
                DecelerateInterpolator interpolator17 = com.albevo.wave_iptv.FilmsActivity.decelerateInterpolator;
                com.albevo.wave_iptv.FilmsActivity activity17 = activity;
                activity17.showMainContent();
                // Actions 16 and 17 share these steps. Both save "films" as the last screen, set
                // contentType, fade the menu labels with a load task, refocus the clicked view,
                // and leave favourites and history mode with both indicators hidden.
                activity17.saveLastScreen("films");
                activity17.contentType = "films";
                // The current label is taken from the activity's groupName.
                activity17.currentLabel = activity17.groupName;
                
                activity17.fadeOutMenuLabels(new FilmsActionRunnable(activity17, 1));

                activity17.menuFocusView = v;
                v.requestFocus();
                activity17.updateGroupVisibility(false);
                activity17.favoritesMode = false;
                activity17.fromFavorites = false;
                if (activity17.favorisIndicator != null) activity17.favorisIndicator.setVisibility(android.view.View.GONE);
                if (activity17.historyIndicator != null) activity17.historyIndicator.setVisibility(android.view.View.GONE);
                return;
            case 17:
                DecelerateInterpolator interpolator18 = com.albevo.wave_iptv.FilmsActivity.decelerateInterpolator;
                com.albevo.wave_iptv.FilmsActivity activity18 = activity;
                activity18.showMainContent();
                activity18.saveLastScreen("films");
                activity18.contentType = "series";
                activity18.currentLabel = activity18.groupName;
                
                // Series uses FilmsLoadTask5 code 2 where films uses FilmsActionRunnable code 1.
                activity18.fadeOutMenuLabels(new FilmsLoadTask5(activity18, 2));

                activity18.menuFocusView = v;
                v.requestFocus();
                activity18.updateGroupVisibility(false);
                activity18.favoritesMode = false;
                activity18.fromFavorites = false;
                if (activity18.favorisIndicator != null) activity18.favorisIndicator.setVisibility(android.view.View.GONE);
                if (activity18.historyIndicator != null) activity18.historyIndicator.setVisibility(android.view.View.GONE);
                return;
            case 18:
                DecelerateInterpolator interpolator20 = com.albevo.wave_iptv.FilmsActivity.decelerateInterpolator;
                com.albevo.wave_iptv.FilmsActivity activity20 = activity;
                // Action 18 runs FilmsActionRunnable code 23 only through runIfProfileUnlocked.
                activity20.runIfProfileUnlocked(new FilmsActionRunnable(activity20, 23));
                return;
            case 19:
                DecelerateInterpolator interpolator21 = com.albevo.wave_iptv.FilmsActivity.decelerateInterpolator;
                com.albevo.wave_iptv.FilmsActivity context21 = activity;
                // The paywall label comes from a string resource, and the follow-up goes through
                // CallbackRouter code 16.
                AppUtils.showPaywallDialog(context21, context21.getString(com.albevo.wave_iptv.R.string.group_action_manage_custom_groups_label), new CallbackRouter(context21, 16));
                return;
            default: {
                DecelerateInterpolator interpolator1 = com.albevo.wave_iptv.FilmsActivity.decelerateInterpolator;
                com.albevo.wave_iptv.FilmsActivity myWaveActivity = activity;
                // The callback receives the clicked view with code 0.
                AppUtils.showPaywallDialog(myWaveActivity, myWaveActivity.getString(com.albevo.wave_iptv.R.string.ui_my_wave_vod), new FilterFocusCallback(myWaveActivity, v, 0));
            }
        }
    }
}
