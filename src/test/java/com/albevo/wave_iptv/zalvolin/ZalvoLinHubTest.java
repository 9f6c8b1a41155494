/*
 * Attaches an EpgFragment to a plain FragmentActivity and clicks the guide's TV hub entry through
 * EpgActionClickListener. The test checks that a paywall dialog, the one with the paywall title
 * view, is showing. After cancel is pressed, no child fragment tagged "zalvolin" has been added to
 * the guide.
 */
package com.albevo.wave_iptv.zalvolin;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.epg.EpgActionClickListener;

import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/** The guide's TV hub is premium: an unpaid user gets the paywall and no hub. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ZalvoLinHubTest {

    @Test
    public void myWaveEntryShowsThePaywallToUnpaidUsers() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        EpgFragment fragment = new EpgFragment();
        // commitNow attaches the fragment synchronously, so it has a host and a child fragment
        // manager before the listener uses it.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // The clicked view carries the hub entry's id, menuZalriRixClickable.
        View entry = new View(host);
        entry.setId(R.id.menuZalriRixClickable);
        // The listener gets the fragment, the entry view, an empty list of text views and a second
        // plain view. The click is then sent straight to onClick.
        new EpgActionClickListener(fragment, entry, Collections.<TextView>emptyList(), new View(host)).onClick(entry);
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no paywall", dialog);
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.tvPaywallTitle));
        // The looper is idled after cancel so the dismissal and anything it posts run before the
        // fragment check.
        dialog.findViewById(R.id.btnCancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(fragment.getChildFragmentManager().findFragmentByTag("zalvolin"));
    }
}
