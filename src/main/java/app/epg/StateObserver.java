/*
 * A single Observer whose mode decides how both the target and each emitted value are cast. Modes
 * 1 to 4 take a Boolean premium flag, with null counted as false, for a group list, group
 * management, preferences or remote-control mapping screen. Mode 0 takes a PlaylistEntity and may
 * start a connection test. Any other mode takes a FavoriteChange for a series details screen. A
 * mode that does not match its target throws ClassCastException on the first change.
 */
package app.epg;

import android.view.View;

import androidx.lifecycle.Observer;

import com.albevo.wave_iptv.ConnectionTestFragment;
import com.albevo.wave_iptv.GroupListFragment;
import com.albevo.wave_iptv.GroupManagementFragment;
import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.RemoteControlMappingFragment;
import com.albevo.wave_iptv.SerieDetailsActivity;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import app.api.IptvApi;

/**
 * Observateur partagé : selon {@link #mode}, réagit à la playlist courante (test de connexion),
 * à l'état premium d'un écran ou à un changement de favori d'une série.
 */
public final class StateObserver implements Observer<Object> {

    /** Sélectionne le traitement à appliquer. */
    public final int mode;
    /** Écran ou activité mis à jour. */
    public final Object target;

    /**
     * Crée un observateur.
     *
     * @param target écran ou activité à mettre à jour
     * @param mode traitement à appliquer
     */
    public StateObserver(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override public final void onChanged(Object change) {
        switch (mode) {
            case 4:
                Boolean enabled = (Boolean) change;
                RemoteControlMappingFragment mappingFragment = (RemoteControlMappingFragment) target;
                // A null emission disables premium, the same as false.
                mappingFragment.setPremium(enabled != null && enabled);
                return;
            case 3:
                Boolean enabled_1 = (Boolean) change;
                PreferencesFragment fragment_1 = (PreferencesFragment) target;
                // premiumStateReady becomes true on every emission, even when the flag is
                // unchanged.
                fragment_1.premiumStateReady = true;
                boolean active = enabled_1 != null && enabled_1;
                // A changed flag is stored and PreferencesFragmentTask mode 7 is posted to the
                // view; with no view, the value is still stored but nothing is posted. An
                // unchanged flag only refreshes the section headers synchronously. For example,
                // false then true posts the task, while true then true calls
                // refreshSectionHeaders.
                if (fragment_1.premiumActive != active) {
                    fragment_1.premiumActive = active;
                    if (fragment_1.getView() != null) {
                        fragment_1.getView().post(new PreferencesFragmentTask(fragment_1, 7));
                    }
                } else {
                    fragment_1.premiumActive = active;
                    fragment_1.refreshSectionHeaders();
                }
                return;
            case 2:
                Boolean items = (Boolean) change;
                GroupManagementFragment items_1 = (GroupManagementFragment) target;
                boolean change_1 = items != null && items;
                // Same pattern for group management: a changed flag posts GroupFocusRunnable mode
                // 1 to the view, and an unchanged flag calls refreshAdapter directly.
                if (items_1.premiumChecked != change_1) {
                    items_1.premiumChecked = change_1;
                    if (items_1.getView() != null) {
                        items_1.getView().post(new GroupFocusRunnable(items_1, 1));
                    }
                } else {
                    items_1.premiumChecked = change_1;
                    items_1.refreshAdapter();
                }
                return;
            case 1:
                Boolean items_2 = (Boolean) change;
                GroupListFragment items_3 = (GroupListFragment) target;
                boolean change_2 = items_2 != null && items_2;
                // This mode only stores the flag and triggers no refresh.
                if (items_3.premiumChecked != change_2) {
                    items_3.premiumChecked = change_2;
                } else {
                    items_3.premiumChecked = change_2;
                }
                return;
            case 0:
                PlaylistEntity currentAccount = (PlaylistEntity) change;
                ConnectionTestFragment fragment = (ConnectionTestFragment) target;
                if (currentAccount != null) {
                    String serverUrl = currentAccount.getServerUrl();
                    String username = currentAccount.getUsername();
                    String password = currentAccount.getPassword();

                    // A test starts only when URL, username and password are all non-null and
                    // non-empty. Otherwise, or when the account is null, only the
                    // missing-information status is shown.
                    if (serverUrl != null && !serverUrl.isEmpty() && username != null && !username.isEmpty() && password != null && !password.isEmpty()) {
                        // The UI is put into the in-progress state, with the test button disabled,
                        // before the task is queued.
                        fragment.progressBar.setVisibility(View.VISIBLE);
                        fragment.resultsLayout.setVisibility(View.GONE);
                        fragment.testButton.setEnabled(false);
                        fragment.connectionStatus.setText(fragment.getString(R.string.btn_statut_test_en_cours));

                        // networkTester is replaced on every qualifying emission, then
                        // ConnectionTestTask mode 0 is queued on the fragment's executor.
                        fragment.networkTester = new IptvApi(serverUrl, username, password);
                        fragment.executor.execute(new ConnectionTestTask(fragment, 0));
                    } else {
                        fragment.connectionStatus.setText(fragment.getString(R.string.btn_statut_informations_de_connexion_manquantes));
                    }
                } else {
                    fragment.connectionStatus.setText(fragment.getString(R.string.btn_statut_informations_de_connexion_manquantes));
                }
                break;
            default:
                FavoriteChange current1 = (FavoriteChange) change;
                SerieDetailsActivity activity1 = (SerieDetailsActivity) target;
                // Changes for another series, user or playlist are ignored. Only a match on all
                // three ids updates this screen.
                if (current1 != null && current1.matches(activity1.serie.id, activity1.userId, activity1.playlistId)) {
                    StringBuilder msg = new StringBuilder("[FAVORI] Observer: S\u00c3\u00a9rie ")
                            .append(current1.kind).append(" favori=");
                    boolean isFavorite = current1.flagged;
                    ToastUtils.logAppended(msg, isFavorite, "SerieDetailsActivity");
                    // startResumeRefreshing takes the new favorite flag, and the button is then
                    // updated with the second argument true.
                    activity1.startResumeRefreshing = isFavorite;
                    activity1.updateFavoriteButton(isFavorite, true);
                }
                break;
        }
    }
}
