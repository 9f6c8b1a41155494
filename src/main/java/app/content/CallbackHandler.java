/*
 * Bundles several callback interfaces into one object whose two Object fields carry the context
 * that each callback casts them to. For Task failures, kind picks the listener type that receives
 * the error mapped by AccessCodeVerifier.mapError. A Task success stamps the profile sync time in
 * SubscriptionManager's preferences. A settings toggle stores its boolean and refreshes the
 * fragment. A search close resets the query. If the fields hold types other than the ones a
 * callback expects, its casts throw ClassCastException.
 */
package app.content;

import android.util.Log;

import app.epg2.LoadResult;
import app.epg.AppPrefs;
import app.zalririx.ToggleCallback;
import app.session.SubscriptionCallback;
import app.session.SubscriptionManager;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.albevo.wave_iptv.zalririx.ZalriRixSettingsFragment;


public final class CallbackHandler implements OnFailureListener, OnSuccessListener, ToggleCallback, androidx.appcompat.widget.SearchView.OnCloseListener {
    public final int kind;
    public final Object longField;
    public final Object stringField;

    /**
     * The arguments cross over: the first is stored in longField and the second in stringField.
     */
    public CallbackHandler(Object stringArg, Object longArg, int callbackKind) {
        this.kind = callbackKind;
        this.longField = stringArg;
        this.stringField = longArg;
    }

    @Override
    public void onToggle(boolean z11) {
        // longField holds the settings fragment and stringField the preference key; apply()
        // updates the in-memory preferences at once, so refresh() already sees the new value.
        ZalriRixSettingsFragment settings = (ZalriRixSettingsFragment) this.longField;
        settings.prefs.edit().putBoolean((String) this.stringField, z11).apply();
        settings.refresh();
    }

    @Override
    public void onFailure(Exception input) {
        AppPrefs error;
        // Each branch logs under its own message and then hands the mapped error to the listener
        // held in stringField, cast to the type for that kind.
        switch (this.kind) {
            case 0:
                error = AccessCodeVerifier.mapError(input);
                Log.w("PremiumAccessRepo", "verifyAccessCodeDevice failure", input);
                ((RowCallback) this.stringField).onDataLoaded(error);
                return;
            case 1:
                error = AccessCodeVerifier.mapError(input);
                Log.w("PremiumAccessRepo", "redeemAccessCode failure", input);
                ((SubscriptionCallback) this.stringField).onDataLoaded(error);
                return;
            // Every kind other than 0 and 1 reports to a LoadResult through onRevokeResult.
            default:
                error = AccessCodeVerifier.mapError(input);
                Log.w("PremiumAccessRepo", "revokeDeviceAccess failure", input);
                ((LoadResult) this.stringField).onRevokeResult(error);
        }
    }

    @Override
    public void onSuccess(Object input) {
        String source = (String) this.stringField;
        SubscriptionManager repository = (SubscriptionManager) this.longField;
        // The Task result is ignored; only the current wall-clock time is recorded, with the
        // source string from stringField used in the log.
        repository.prefs.edit().putLong("profileLastSync", System.currentTimeMillis()).apply();
        Log.d("SubscriptionManager", "syncUserProfile success (" + source + ")");
    }

    /** Kind 4, the custom group search box closed: the query is cleared and the grid reloads at once. */
    @Override
    public boolean onClose() {
        com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity activity =
                (com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity) this.stringField;
        activity.searchView.setQuery("", false);
        activity.hideKeyboard(false, true, (android.view.View) this.longField);
        activity.updateSearchQuery("", true);
        return true;
    }
}
