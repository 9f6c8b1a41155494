/*
 * Opens the settings activity's remote-mapping page with the device out of touch mode and presses
 * OK on a player-action row. It then clicks the row's second option and expects a dialog, while
 * the remote_control_mapping preferences stay exactly as they were. WorkManager is initialised
 * with a synchronous executor only if no earlier test has done so. The UpdateService binder is
 * registered before the activity is built, so the activity's bind call receives it.
 */
package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.utils.SynchronousExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Settings > remote mapping: OK on a row opens its options; binding a colour key to a player action is premium; unpaid, the prompt shows and nothing is stored. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class RemoteKeyMappingTest {

    @Test
    public void bindingAKeyAsksForPremium() throws Exception {
        if (!WorkManager.isInitialized()) WorkManager.initialize(RuntimeEnvironment.getApplication(), new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        // Settings binds UpdateService; Robolectric hands a bound connection only the binder it is given.
        UpdateService service = Robolectric.buildService(UpdateService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(RuntimeEnvironment.getApplication(), UpdateService.class), service.onBind(null));
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(settings.onNavigationItemSelected(settings.navView.getMenu().findItem(R.id.nav_remote_mapping)));
        shadowOf(Looper.getMainLooper()).idle();
        RemoteControlMappingFragment page = (RemoteControlMappingFragment) settings.getSupportFragmentManager().findFragmentByTag("remote_mapping");
        assertNotNull("the remote mapping page did not open", page);
        // Takes the first row in playerRows' iteration order.
        app.epg.PlayerControlHolder row = page.playerRows.values().iterator().next();
        // Out of touch mode, requestFocus can give the row key focus, as on a remote.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false); // a D-pad device
        assertTrue(row.titleView.requestFocus());
        // Both down and up are sent, so the centre key makes a complete press on the focused row.
        settings.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_DPAD_CENTER)); // OK on the row
        settings.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_DPAD_CENTER));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("OK on the row did not open its options", row.container.isShown());
        // Copied into a new map, so the later comparison uses the values held at this moment.
        java.util.Map<String, ?> before = new java.util.HashMap<>(settings.getSharedPreferences("remote_control_mapping", 0).getAll());
        // The options container's second child, held as red.
        android.view.View red = row.container.getChildAt(1);
        assertTrue(red.performClick());
        shadowOf(Looper.getMainLooper()).idle();
        Dialog refusal = ShadowDialog.getLatestDialog();
        assertNotNull("no premium refusal", refusal);
        assertTrue(refusal.isShowing());
        // Equal maps show that the refused click wrote no preference.
        assertEquals("a binding was stored", before, settings.getSharedPreferences("remote_control_mapping", 0).getAll());
        refusal.dismiss();
        // Runs the activity through to destroy, so its binding is released.
        controller.pause().stop().destroy();
    }
}
