/*
 * Reuses LiveEpgHomeTest's helpers to open the live guide after an Xtream login, then works
 * through the manual EPG assignment screen's auto search for channel 101. openGuide(false) returns
 * the home activity, LiveGuide opens the assignment screen and hands back its editor fragment, and
 * waitFor pumps the looper until the search result or the applied result appears. The applied
 * mapping is checked both in the editor's row and in the database table. The test server is
 * stopped after each test.
 */
package com.albevo.wave_iptv;

import static com.albevo.wave_iptv.LiveEpgHomeTest.findText;
import static com.albevo.wave_iptv.LiveEpgHomeTest.idle;
import static com.albevo.wave_iptv.LiveEpgHomeTest.openGuide;
import static com.albevo.wave_iptv.LiveEpgHomeTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.database.Cursor;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The manual EPG mapping after the Xtream onboarding: LiveEpgHomeTest's Splash -> player_api.php login -> guide. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class EpgAssignXtreamTest {

    @After
    public void stopServer() throws Exception {
        // stopServer is an instance method, so a throwaway instance is created only to call it.
        new LiveEpgHomeTest().stopServer();
    }

    /** Aurora's tooltip -> Assign EPG manually -> auto search offers the provider's xmltv.php channel -> Apply stores and shows it. */
    @Test
    public void autoSearchFindsTheProvidersGuideChannel() throws Exception {
        MainActivity2 home = openGuide(false);
        ActivityController<EpgChannelAssignmentActivity> mapping = LiveGuide.autoSearchEpg(home, "101", "Aurora Live Now");
        EpgChannelAssignmentEditorFragment editor = LiveGuide.editor(mapping.get());
        String apply = home.getString(R.string.epg_channel_assignment_dialog_auto_apply), none = home.getString(R.string.epg_channel_assignment_dialog_auto_no_candidate);
        // The wait ends on either the apply button or the no-candidate message, so a search that
        // finds nothing fails on the assertNotNull below instead of running out the loop.
        waitFor(() -> findText(editor.autoCandidatesContainer, apply) != null || findText(editor.autoCandidatesContainer, none) != null);
        View button = findText(editor.autoCandidatesContainer, apply);
        assertNotNull("no guide channel offered", button);
        button.performClick();
        waitFor(() -> mapping.get().hasPlaylistResult);
        assertEquals("the source row does not show the mapping", "aurora.news", editor.boundRows.get(0).tokenInput.getText().toString());
        // The mapping is read with raw SQL from epg_manual_channel_map, and try-with-resources
        // closes the cursor.
        try (Cursor c = AppDatabase.getInstance(home).getOpenHelper().getReadableDatabase().query("SELECT sourceChannelId FROM epg_manual_channel_map WHERE localChannelId = 101")) {
            assertEquals("the mapping was not stored", true, c.moveToFirst());
            assertEquals("aurora.news", c.getString(0));
        }
    }
}
