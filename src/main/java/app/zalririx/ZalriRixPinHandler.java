package app.zalririx;

import android.widget.Button;
import android.widget.Toast;

import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.ZalriRixFragment;

import app.epg.TaskRunnable;
import app.session.PlaylistChangeListener;
import app.dialog.GroupEntityCreator;
import obrafen.ui.ButtonClickListener;

/**
 * The parental PIN check for a locked My Wave card, the same one the live guide runs
 * (EpgFragment.ensureProfileUnlocked): the profile is looked up, its PIN is asked for, and the
 * card opens only once the PIN is verified.
 */
public final class ZalriRixPinHandler implements PlaylistChangeListener, ButtonClickListener {
    private final ZalriRixFragment fragment;
    private final ChannelEntry entry;
    private final Runnable onUnlocked;

    public ZalriRixPinHandler(ZalriRixFragment fragment, ChannelEntry entry, Runnable onUnlocked) {
        this.fragment = fragment;
        this.entry = entry;
        this.onUnlocked = onUnlocked;
    }

    @Override
    public void onPinVerified(long selectedProfileId) {
        if (!fragment.isAdded()) return;
        // With no PIN set up for the profile nothing opens: the lock stays in force.
        if (selectedProfileId <= 0L) {
            Toast.makeText(fragment.requireContext(), R.string.error_pin_not_configured, Toast.LENGTH_LONG).show();
            return;
        }
        GroupEntityCreator.showParentalPinDialog(
                fragment.requireActivity(),
                selectedProfileId,
                fragment.getString(R.string.dialog_parental_verify_title),
                fragment.getString(R.string.ui_my_wave_locked, entry.title),
                fragment.getString(R.string.dialog_parental_verify_button),
                this,
                null,
                null);
    }

    /** Called by the PIN dialog once the PIN is right. */
    @Override
    public void onButtonClick(TaskRunnable dismissAction, Button button) {
        dismissAction.run();
        if (fragment.isAdded()) onUnlocked.run();
    }
}
