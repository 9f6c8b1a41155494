package com.albevo.wave_iptv;

import static com.albevo.wave_iptv.GroupManagementTest.row;
import static com.albevo.wave_iptv.SettingsFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.recyclerview.widget.RecyclerView;

import app.namerules.NameRulesTest;

import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity;
import com.albevo.wave_iptv.ui.activities.CustomGroupsTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The guide stays open under Settings (opened from its own menu): a group hidden, then the groups
 * reordered and one renamed there reach the open guide's group menu once the user comes back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class GuideSettingsGroupsTest {

    static GroupListFragment liveGroups(SettingsFlow flow) throws Exception {
        GroupManagementFragment page = (GroupManagementFragment) flow.page(R.id.nav_group_management, "group_management");
        page.onPosition(2);
        idle(1500);
        return page.groupListFragment;
    }

    /** Splash, the onboarding, the films screen, its menu's guide, then Settings from the guide's menu; the guide stays open under it. */
    static ActivityController<MainActivity2> guideThenSettings(SettingsFlow flow) throws Exception {
        flow.start();
        flow.films.findViewById(R.id.menuChainesClickable).performClick();
        ActivityController<MainActivity2> guide = Robolectric.buildActivity(MainActivity2.class, next(flow.films, 3000)).setup();
        idle(6000);
        flow.openSettings(guide.get(), LiveEpgHomeTest.guide(guide.get()).getView().findViewById(R.id.menuSettingsClickable));
        return guide.pause().stop();
    }

    @Test
    public void groupChangesInSettingsReachTheOpenGuidesMenu() throws Exception {
        SettingsFlow flow = new SettingsFlow();
        ActivityController<MainActivity2> guide = guideThenSettings(flow);
        EpgFragment epg = LiveEpgHomeTest.guide(guide.get());

        row(liveGroups(flow).recyclerView, 0).performClick();
        idle(300);
        flow.trialFrom(dialog());
        GroupVisibilityFragment visibility = (GroupVisibilityFragment) flow.page(R.id.nav_group_visibility, "group_visibility");
        visibility.onPosition(2);
        idle(1500);
        GroupVisibilityListFragment shown = visibility.listFragment;
        for (int i = 0; i < shown.groups.size(); i++) if (shown.groups.get(i).name.equals("Xeno Kids")) row(shown.recyclerView, i).performClick();
        idle(1500);

        // Zebra News, Yak Sports, FR| Kiosk: Zebra News goes down one, then Yak Sports is renamed.
        GroupListFragment list = liveGroups(flow);
        GroupManagementTest.moveFirstDown(list);
        GroupManagementTest.rename(list, 0, "Sport Deck");
        flow.settingsController.pause().stop();

        guide.restart().resume();
        idle(3000);
        RecyclerView menu = epg.recyclerViewChannelGroups;
        layout(menu);
        String groups = texts(menu);
        assertTrue(groups, groups.contains("Sport Deck") && groups.indexOf("Sport Deck") < groups.indexOf("Zebra News"));
        assertTrue(groups, !groups.contains("Yak Sports") && !groups.contains("Xeno Kids"));
        guide.pause().stop().destroy();
        flow.stop();
    }

    /** The server gets a third Yak Sports channel; Settings (over the guide, over the films screen) -> update the channels; back, the drawer counts it. */
    @Test
    public void anUpdateFromSettingsReachesTheGuidesDrawerCounts() throws Exception {
        SettingsFlow flow = new SettingsFlow();
        ActivityController<MainActivity2> guide = guideThenSettings(flow);
        EpgFragment epg = LiveEpgHomeTest.guide(guide.get());
        byte[] list = (m3u(flow.base) + "#EXTINF:-1 group-title=\"Yak Sports\",FR| Golf Plus\n" + flow.base + "/live/golf.ts\n").getBytes(java.nio.charset.StandardCharsets.UTF_8);
        flow.server.createContext("/list.m3u", ex -> {
            ex.sendResponseHeaders(200, "HEAD".equals(ex.getRequestMethod()) ? -1 : list.length);
            if (!"HEAD".equals(ex.getRequestMethod())) ex.getResponseBody().write(list);
            ex.close();
        });
        PlaylistSettingsFragment page = (PlaylistSettingsFragment) flow.page(R.id.nav_playlist_settings, "settings");
        page.autoUpdateFilmsCheckBox.setChecked(false);
        page.autoUpdateSeriesCheckBox.setChecked(false);
        page.autoUpdateEpgCheckBox.setChecked(false);
        page.autoUpdateChannelsCheckBox.setChecked(true);
        LiveEpgHomeTest.waitFor(() -> page.updateContentButton.isEnabled());
        page.updateContentButton.performClick();
        android.content.Intent start = null;
        for (int i = 0; i < 100 && (start == null || !UpdateService.ACTION_UPDATE.equals(start.getAction())); i++) { idle(100); start = shadowOf(flow.settings.getApplication()).getNextStartedService(); }
        flow.updates.withIntent(start).startCommand(0, 1);
        long yak = epg.channelGroupAdapter.getGroups().stream().filter(g -> g.getCustomName().equals("Yak Sports")).findFirst().get().id;
        LiveEpgHomeTest.waitFor(() -> app.epg.GroupCountCache.INSTANCE.getCount(yak) == 3); // the update's counts, while Settings is open
        idle(1000);
        flow.settingsController.pause().stop().destroy();
        guide.restart().resume();
        idle(1000);
        layout(epg.recyclerViewChannelGroups);
        String drawer = texts(epg.recyclerViewChannelGroups);
        assertTrue(drawer, drawer.contains("Yak Sports 3"));
        guide.pause().stop().destroy();
        flow.server.stop(0);
    }

    /**
     * M3U onboarding with its guide; behind the trial (Settings' live groups), the custom groups tab makes "Quay Live": back, the
     * guide's drawer lists it. Renamed "Quay Night" there, the screen and, back, the drawer list it by that name. Aurora News 24 and
     * Glacier Sport 1 added to it from their programmes' options count 2 there, the playlist's groups theirs; picked, it shows their
     * rows, and OK on Aurora's programme on now plays Aurora's stream.
     */
    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
    public void aCustomGroupMadeInSettingsShowsItsChannelsInTheGuide() throws Exception {
        MainActivity2 home = LiveEpgHomeTest.openGuide(true);
        EpgFragment epg = LiveEpgHomeTest.guide(home);
        SettingsFlow flow = new SettingsFlow();
        ActivityController<CustomGroupManagementActivity> screen = customGroups(flow, epg, true);
        android.app.Dialog name = CustomGroupsTest.create(screen.get(), "Quay Live");
        LiveEpgHomeTest.waitFor(() -> !name.isShowing());
        screen.pause().stop().destroy();
        flow.settingsController.pause().stop().destroy();

        ActivityController<MainActivity2> guide = LiveEpgHomeTest.homeController.restart().resume();
        idle(1500);
        assertTrue(drawer(epg), drawer(epg).contains("Quay Live 0"));
        screen = customGroups(flow, epg, false);
        screen.get().renameGroupButton.performClick();
        idle(500);
        androidx.appcompat.app.AlertDialog rename = (androidx.appcompat.app.AlertDialog) dialog();
        ((android.widget.EditText) rename.findViewById(R.id.dialogInputEditText)).setText("Quay Night");
        rename.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        LiveEpgHomeTest.waitFor(() -> !rename.isShowing());
        idle(1000);
        String listed = texts(screen.get().getWindow().getDecorView());
        assertTrue(listed, listed.contains("Quay Night"));
        screen.pause().stop().destroy();
        flow.settingsController.pause().stop().destroy();
        guide.restart().resume();
        String renamed = drawer(epg);
        assertTrue(renamed, renamed.contains("Quay Night 0") && !renamed.contains("Quay Live"));

        addTo(home, "101", "Quay Night");
        pick(epg, "Alpine Sports");
        addTo(home, "201", "Quay Night");
        String counts = drawer(epg);
        assertTrue(counts, counts.contains("Quay Night 2") && counts.contains("Nordic News 2") && counts.contains("Alpine Sports 1"));
        pick(epg, "Quay Night");
        LiveEpgHomeTest.waitFor(() -> LiveEpgHomeTest.findText(epg.programRecycler, "Glacier Sport 1") != null);
        assertTrue("Quay Night's rows:" + texts(epg.programRecycler), LiveEpgHomeTest.findText(epg.programRecycler, "Glacier Sport 1") != null
                && LiveEpgHomeTest.findText(epg.programRecycler, "Fjord Weather") == null);
        VideoPlayerActivity_TV player = WatchChannelTest.play(home, "Aurora Live Now", 2);
        assertEquals(LiveEpgHomeTest.host + "/live/joe/pw/101.ts", player.player.getCurrentMediaItem().localConfiguration.uri.toString());
        WatchChannelTest.opened.pause().stop().destroy();
    }

    /** The guide's Settings entry, then Group management's custom groups tab (the first time behind the paywall's trial); the guide stopped behind it. */
    static ActivityController<CustomGroupManagementActivity> customGroups(SettingsFlow flow, EpgFragment epg, boolean trial) throws Exception {
        flow.openSettings(epg.requireActivity(), epg.getView().findViewById(R.id.menuSettingsClickable));
        LiveEpgHomeTest.homeController.pause().stop();
        if (trial) {
            row(liveGroups(flow).recyclerView, 0).performClick();
            idle(300);
            flow.trialFrom(dialog());
        } else flow.page(R.id.nav_group_management, "group_management");
        ((GroupManagementFragment) flow.settings.getSupportFragmentManager().findFragmentByTag("group_management")).onPosition(3);
        return Robolectric.buildActivity(CustomGroupManagementActivity.class, next(flow.settings, 3000)).setup();
    }

    /** The guide's drawer, laid out: its groups' names and counts. */
    static String drawer(EpgFragment epg) throws Exception {
        idle(1000);
        layout(epg.recyclerViewChannelGroups);
        return texts(epg.recyclerViewChannelGroups);
    }

    /** The drawer's row of [group] clicked, as the user picks a group. */
    static void pick(EpgFragment epg, String group) throws Exception {
        layout(epg.recyclerViewChannelGroups);
        android.view.View row = LiveGuide.find(epg.recyclerViewChannelGroups, group);
        while (!row.hasOnClickListeners()) row = (android.view.View) row.getParent();
        row.performClick();
        LiveEpgHomeTest.waitFor(() -> group.equals(epg.currentGroupName));
    }

    /** The options of channel [channelId]'s first programme cell -> "Add to a group" -> [group] in the groups' menu. */
    static void addTo(MainActivity2 home, String channelId, String group) throws Exception {
        LiveGuide.longPress(home, channelId, null);
        LiveGuide.choose(home, home.getString(R.string.custom_groups_add_to_group));
        android.view.Menu groups = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu().getMenu();
        for (int i = 0; i < groups.size(); i++) if (group.contentEquals(groups.getItem(i).getTitle())) groups.performIdentifierAction(groups.getItem(i).getItemId(), 0);
        idle(1000);
    }

    /** The trial, session and database singletons live on between the tests of one class. */
    @After
    public void reset() throws Exception {
        new LiveEpgHomeTest().stopServer();
    }

    @Test
    public void aChannelRuleFromSettingsRenamesTheOpenGuidesRow() throws Exception {
        SettingsFlow flow = new SettingsFlow();
        ActivityController<MainActivity2> guide = guideThenSettings(flow);
        rulesTrial(flow);
        String rows = stripPrefixThenBack(flow, guide, "FR| Alpha Info");
        assertTrue(rows, rows.contains(" Alpha Info") && !rows.contains("FR| Alpha Info"));
        guide.pause().stop().destroy();
        flow.stop();
    }

    /** Settings' channels page -> the rules tab: the paywall, its trial taken; the page, to open the rules again. */
    private static ChannelVisibilityManagementFragment rulesTrial(SettingsFlow flow) throws Exception {
        ChannelVisibilityManagementFragment page = (ChannelVisibilityManagementFragment) flow.page(R.id.nav_channel_visibility_management, "channel_visibility_management");
        NameRulesTest.rulesTab(page).performClick();
        LiveEpgHomeTest.waitFor(() -> dialog() != null); // the premium check answers off the main thread
        flow.trialFrom(dialog());
        return (ChannelVisibilityManagementFragment) flow.page(R.id.nav_channel_visibility_management, "channel_visibility_management");
    }

    /** The rules screen's result back on Settings, then BACK at once: the channels page's tab load, posted before the leave, runs after it. */
    @Test
    public void backRightAfterTheRulesResultReturnsToTheGuide() throws Exception {
        SettingsFlow flow = new SettingsFlow();
        ActivityController<MainActivity2> guide = guideThenSettings(flow);
        ChannelVisibilityManagementFragment page = rulesTrial(flow);
        NameRulesTest.rulesTab(page).performClick();
        LiveEpgHomeTest.waitFor(() -> shadowOf(flow.settings).peekNextStartedActivity() != null);
        shadowOf(flow.settings).receiveResult(shadowOf(flow.settings).getNextStartedActivity(), android.app.Activity.RESULT_CANCELED, null);
        page.executor.submit(() -> null).get(); // the tab load has posted its tabs; the main looper has not run them yet
        flow.settings.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        flow.settings.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        assertTrue(flow.settings.isFinishing());
        flow.settingsController.pause().stop().destroy();

        guide.restart().resume();
        RecyclerView rows = LiveEpgHomeTest.guide(guide.get()).programRecycler;
        idle(1000);
        assertTrue(texts(rows), texts(rows).contains("FR| Alpha Info"));
        guide.pause().stop().destroy();
        flow.server.stop(0);
    }

    /**
     * Behind the trial, on Settings opened over [guide]: the channels page's Rules, "Remove prefix" "FR| " applied
     * ([row] taken in), then back to the guide; its rows' text once [row] shows without its prefix (or after a minute).
     */
    static String stripPrefixThenBack(SettingsFlow flow, ActivityController<MainActivity2> guide, String row) throws Exception {
        NameRulesTest.rulesTab((ChannelVisibilityManagementFragment) flow.page(R.id.nav_channel_visibility_management, "channel_visibility_management")).performClick();
        LiveEpgHomeTest.waitFor(() -> shadowOf(flow.settings).peekNextStartedActivity() != null); // the premium check answers off the main thread
        android.content.Intent rules = shadowOf(flow.settings).peekNextStartedActivity();
        NameRulesTest.stripFrPrefix(flow, row);
        shadowOf(flow.settings).receiveResult(rules, android.app.Activity.RESULT_CANCELED, null); // the rules screen sets no result
        idle(1500);
        flow.settingsController.pause().stop();

        guide.restart().resume();
        RecyclerView rows = LiveEpgHomeTest.guide(guide.get()).programRecycler;
        LiveEpgHomeTest.waitFor(() -> texts(rows).contains(row.substring(4)) && !texts(rows).contains(row));
        return texts(rows);
    }

    /** The M3U's channels named "FR| ...", Favourites on show in the guide: the rule's new name reaches the favourites row. */
    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
    public void aChannelRuleFromSettingsRenamesTheFavouritesRow() throws Exception {
        LiveEpgHomeTest.m3uNamePrefix = "FR| ";
        MainActivity2 home = LiveEpgHomeTest.openGuide(true);
        GuideUpdateTest.showAuroraInFavourites(home);
        SettingsFlow flow = new SettingsFlow();
        flow.openSettings(home, LiveEpgHomeTest.guide(home).getView().findViewById(R.id.menuSettingsClickable));
        ActivityController<MainActivity2> guide = LiveEpgHomeTest.homeController.pause().stop();

        String rows = stripPrefixThenBack(flow, guide, "FR| Aurora News 24");
        assertTrue(rows, rows.contains(" Aurora News 24") && !rows.contains("FR| Aurora News 24"));
        assertEquals(EpgFragment.FAVORITES_GROUP_ID, LiveEpgHomeTest.guide(home).selectedGroupId);
    }
}
