package com.albevo.wave_iptv;

import static com.albevo.wave_iptv.LiveEpgHomeTest.findText;
import static com.albevo.wave_iptv.LiveEpgHomeTest.guide;
import static com.albevo.wave_iptv.LiveEpgHomeTest.idle;
import static com.albevo.wave_iptv.LiveEpgHomeTest.key;
import static com.albevo.wave_iptv.LiveEpgHomeTest.openGuide;
import static com.albevo.wave_iptv.LiveEpgHomeTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The open guide while its programmes are updated: LiveEpgHomeTest's Splash -> onboarding -> guide. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class GuideUpdateTest {

    @After
    public void stopServer() throws Exception {
        if (LiveEpgHomeTest.streamsHeld != null) LiveEpgHomeTest.streamsHeld.countDown();
        LiveEpgHomeTest.streamsHeld = null;
        LiveEpgHomeTest.liveStreamsDown = false;
        new LiveEpgHomeTest().stopServer();
    }

    /** M3U with its XMLTV guide, behind the trial, Favourites on show: the favourite's tooltip -> Assign EPG manually -> auto search -> Apply; the guide keeps its row. */
    @Test
    public void applyingAFavouritesGuideKeepsTheFavouritesRows() throws Exception {
        MainActivity2 home = openGuide(true);
        EpgFragment guide = guide(home);
        showAuroraInFavourites(home);
        ActivityController<EpgChannelAssignmentActivity> mapping = LiveGuide.autoSearchEpg(home, "101", "Aurora Live Now");
        EpgChannelAssignmentEditorFragment editor = LiveGuide.editor(mapping.get());
        String apply = home.getString(R.string.epg_channel_assignment_dialog_auto_apply);
        waitFor(() -> findText(editor.autoCandidatesContainer, apply) != null);
        View button = findText(editor.autoCandidatesContainer, apply);
        assertNotNull("no guide channel offered", button);
        button.performClick();
        waitFor(() -> mapping.get().hasPlaylistResult);
        idle(1000);
        mapping.pause().stop().destroy();
        waitFor(() -> findText(guide.programRecycler, "Aurora Live Now") != null);
        assertNotNull("the favourites' row went after Apply", findText(guide.programRecycler, "Aurora News 24"));
        assertEquals(EpgFragment.FAVORITES_GROUP_ID, guide.selectedGroupId);
    }

    /** Aurora News 24's tooltip -> Add favorite, then RED (the paywall's trial taken, RED again): the guide shows the favourites. */
    static void showAuroraInFavourites(MainActivity2 home) throws Exception {
        EpgFragment guide = guide(home);
        LiveGuide.longPress(home, "101", "Aurora Live Now");
        LiveGuide.choose(home, home.getString(R.string.tooltip_add_favorite));
        key(home, KeyEvent.KEYCODE_PROG_RED);
        LiveEpgHomeTest.startTrial(home, ShadowDialog.getLatestDialog());
        key(home, KeyEvent.KEYCODE_PROG_RED);
        waitFor(() -> guide.selectedGroupId == EpgFragment.FAVORITES_GROUP_ID && findText(guide.programRecycler, "Aurora Live Now") != null);
    }

    /**
     * M3U with its XMLTV guide; the app started again (films screen -> menu Chaînes), a live group on show: its menu -> Settings
     * -> the playlist's page -> update the guide alone, the served titles changed; back on the guide, the row reads the new one.
     */
    @Test
    public void aGuideOnlyUpdateFromSettingsReachesTheRowsOnShow() throws Exception {
        openGuide(true);
        LiveEpgHomeTest.homeController.pause().stop().destroy();
        MainActivity2 home = LiveEpgHomeTest.startAgain();
        EpgFragment guide = guide(home);
        waitFor(() -> guide.programScheduler.getCurrentProgram("101") != null && "Aurora Live Now".equals(guide.programScheduler.getCurrentProgram("101").getDisplayTitle()));
        LiveEpgHomeTest.onNow = " Live Now v2";
        org.robolectric.android.controller.ServiceController<UpdateService> updates = LiveEpgHomeTest.updateFromSettings(home, false, page -> { });
        waitFor(() -> !updates.get().isUpdating() && guide.programScheduler.getCurrentProgram("101") != null
                && "Aurora Live Now v2".equals(guide.programScheduler.getCurrentProgram("101").getDisplayTitle()));
        assertNotNull("the row on show keeps the old programme", findText(WatchChannelTest.toNow(home), "Aurora Live Now v2"));
    }

    /**
     * M3U with its XMLTV guide; the server adds a series line (no release date, actors or director): guide menu -> Settings
     * -> the playlist's page -> the guide and the series ticked -> update: the series is stored under its name, the update ends "Updated".
     */
    @Test
    public void anM3uUpdateFromSettingsStoresAnAddedSeries() throws Exception {
        MainActivity2 home = openGuide(true);
        LiveEpgHomeTest.m3uSeries = "Kelp Deep S01 E01";
        updateWithSeries(home);
        assertEquals("Kelp Deep S01 E01", LiveGuide.off(() -> { try (android.database.Cursor c = AppDatabase.getInstance(home).getOpenHelper().getReadableDatabase()
                .query("SELECT nomSerie FROM series WHERE nom = ?", new Object[]{"Kelp Deep S01 E01"})) { return c.moveToFirst() ? c.getString(0) : null; } }));
    }

    /**
     * M3U with its XMLTV guide and a series; the server drops it and adds another: guide menu -> Settings -> the playlist's
     * page -> the guide and the series ticked -> update: the served series is stored and the dropped one removed.
     */
    @Test
    public void anM3uUpdateFromSettingsRemovesTheDroppedSeriesOnly() throws Exception {
        LiveEpgHomeTest.m3uSeries = "Lighthouse Keepers S01 E01";
        MainActivity2 home = openGuide(true);
        LiveEpgHomeTest.m3uSeries = "Skerry Saga S01 E03";
        updateWithSeries(home);
        assertEquals("the stored series", "Skerry Saga S01 E03", LiveGuide.off(() -> { try (android.database.Cursor c = AppDatabase.getInstance(home).getOpenHelper().getReadableDatabase()
                .query("SELECT group_concat(nom, ' | ') FROM series")) { return c.moveToFirst() ? c.getString(0) : null; } }));
    }

    /** Settings -> the playlist's page -> the guide and the series ticked -> update, which ends "Updated". */
    private static void updateWithSeries(MainActivity2 home) throws Exception {
        org.robolectric.android.controller.ServiceController<UpdateService> updates = LiveEpgHomeTest.updateFromSettings(home, false, page -> page.autoUpdateSeriesCheckBox.setChecked(true));
        String updated = home.getString(R.string.update_completed_success_state), failed = home.getString(R.string.update_failed);
        waitFor(() -> updated.equals(updates.get().getCurrentStatus()) || failed.equals(updates.get().getCurrentStatus()));
        assertEquals(updated, updates.get().getCurrentStatus());
    }

    /** Xtream codes; the provider then refuses its live list: Settings -> the playlist's page -> the channels ticked -> update; the stored channels stay. */
    @Test
    public void anUpdateWhoseLiveListFailsKeepsTheChannels() throws Exception {
        MainActivity2 home = openGuide();
        LiveEpgHomeTest.liveStreamsDown = true;
        org.robolectric.android.controller.ServiceController<UpdateService> updates = LiveEpgHomeTest.updateChannelsFromSettings(() -> { });
        String updated = home.getString(R.string.update_completed_success_state), failed = home.getString(R.string.update_failed);
        waitFor(() -> updated.equals(updates.get().getCurrentStatus()) || failed.equals(updates.get().getCurrentStatus()));
        assertEquals(Integer.valueOf(3), LiveGuide.off(() -> { try (android.database.Cursor c = AppDatabase.getInstance(home).getOpenHelper().getReadableDatabase()
                .query("SELECT COUNT(*) FROM chaines_tv")) { return c.moveToFirst() ? c.getInt(0) : null; } }));
    }

    /** An update started from the settings, its provider slow: the guide shows its loading overlay until the update ends. */
    @Test
    public void theGuideShowsItsLoadingOverlayWhileAnUpdateRuns() throws Exception {
        MainActivity2 home = openGuide();
        EpgFragment guide = guide(home);
        waitFor(() -> !guide.loadingOverlay.isShown());
        org.robolectric.android.controller.ServiceController<UpdateService> updates = LiveEpgHomeTest.updateChannelsFromSettings(() -> {
            assertFalse(guide.loadingOverlay.isShown());
            LiveEpgHomeTest.streamsHeld = new java.util.concurrent.CountDownLatch(1);
        });
        waitFor(() -> guide.loadingOverlay.isShown());
        assertTrue("the guide shows nothing while the update runs", guide.loadingOverlay.isShown());
        LiveEpgHomeTest.streamsHeld.countDown();
        waitFor(() -> !updates.get().isUpdating() && !guide.loadingOverlay.isShown());
        assertFalse("the overlay stays after the update", guide.loadingOverlay.isShown());
    }
}
