/*
 * Checks programme reminders from the live guide through the LiveGuide helper, which opens the
 * home screen and presses programmes by channel number and title. The first test sets a reminder
 * on channel 8's upcoming programme twice and expects one stored row. It then opens channel 7's
 * programme in the player and polls until the reminder dialog appears. The second test sets two
 * reminders at the same time and checks the wording of the conflict message.
 */
package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.albevo.wave_iptv.entity.ReminderEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The guide tooltip's "set a reminder" on an upcoming programme stores it once; the player shows it when due. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ReminderTest {

    @Test
    public void reminderIsStoredOnceAndFiresWhenDue() throws Exception {
        MainActivity2 home = LiveGuide.open("http://127.0.0.1:9");
        String remind = home.getString(R.string.ui_definir_un_rappel);
        // A long press on the programme opens its options, and choose picks one by its label.
        LiveGuide.longPress(home, "8", "Film Night");
        LiveGuide.choose(home, remind);
        String success = home.getString(R.string.reminder_set_success);
        LiveGuide.waitFor(() -> ShadowToast.showedToast(success));
        assertTrue("the reminder was not confirmed", ShadowToast.showedToast(success));
        // The same reminder is requested again; the single stored row below shows the duplicate
        // was not added.
        LiveGuide.longPress(home, "8", "Film Night");
        LiveGuide.choose(home, remind);
        LiveGuide.idle(1000);
        List<ReminderEntity> stored = LiveGuide.off(() -> AppDatabase.getInstance(home).reminderDao().listForUser(LiveGuide.userId));
        assertEquals(1, stored.size());
        assertEquals("Film Night", stored.get(0).title);
        assertEquals(8, stored.get(0).channelId);

        // The user watches BBC One ("Open with" from its programme) until ITV's programme is near.
        LiveGuide.longPress(home, "7", "Evening News");
        LiveGuide.choose(home, home.getString(R.string.chooser_title_open_with));
        Intent started = shadowOf(home).getNextStartedActivity();
        // "Open with" may wrap the player intent in a chooser, whose EXTRA_INTENT holds the real
        // one.
        if (Intent.ACTION_CHOOSER.equals(started.getAction())) started = started.getParcelableExtra(Intent.EXTRA_INTENT);
        VideoPlayerActivity_TV player = Robolectric.buildActivity(VideoPlayerActivity_TV.class, started).setup().get();
        // Polls up to 300 times, sleeping 100 ms and idling 1000 ms of looper time on each pass,
        // so the player's clock can reach the reminder time.
        for (int i = 0; i < 300 && (player.reminderDialog == null || !player.reminderDialog.isShowing()); i++) {
            Thread.sleep(100);
            LiveGuide.idle(1000);
        }
        assertNotNull("no reminder was shown", player.reminderDialog);
        assertEquals("Film Night", ((TextView) player.reminderDialog.findViewById(R.id.tvReminderProgramTitle)).getText().toString());
    }

    /** A reminder on ITV's next programme, then one on BBC One's at the same time: the dialog offers to replace the reminder at that time with the new programme. */
    @Test
    public void conflictDialogNamesTheNewProgramme() throws Exception {
        MainActivity2 home = LiveGuide.open("http://127.0.0.1:9");
        String remind = home.getString(R.string.ui_definir_un_rappel);
        LiveGuide.longPress(home, "8", "Film Night");
        LiveGuide.choose(home, remind);
        String success = home.getString(R.string.reminder_set_success);
        LiveGuide.waitFor(() -> ShadowToast.showedToast(success));
        LiveGuide.longPress(home, "7", "Late Show");
        LiveGuide.choose(home, remind);
        LiveGuide.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        String message = String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The French message may contain any time text before the first period; the rest must name
        // the newly chosen programme and its channel.
        assertTrue(message, message.matches("Un rappel existe déjà à .+\\. Le remplacer par « Late Show » sur BBC One \\?"));
    }
}
