/*
 * Runs the connection test in two steps chosen by mode. Mode 0 waits for the account-info request
 * from the fragment's network tester. It passes the result to the fragment's main handler inside a
 * mode-8 ActionRunnable; on any exception it passes a mode-1 task of this class the same way. Any
 * other mode writes the failed-test state into the fragment's views, so it must run on the thread
 * that owns those views.
 */
package app.epg;

import android.os.Handler;
import android.view.View;

import com.albevo.wave_iptv.ConnectionTestFragment;
import com.albevo.wave_iptv.R;

import org.json.JSONObject;

public final class ConnectionTestTask implements Runnable {
    public final int mode;
    public final ConnectionTestFragment fragment;

    public ConnectionTestTask(ConnectionTestFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                ConnectionTestFragment fragment = this.fragment;
                Handler handler = fragment.mainHandler;
                try {
                    // Any exception from get() or from the cast to JSONObject goes to the catch
                    // branch.
                    JSONObject results = (JSONObject) fragment.networkTester.getAccountInfo().get();
                    ActionRunnable updateTask = new ActionRunnable(fragment, results, 7);
                    // The update task is not posted directly; it is wrapped in a mode-8
                    // ActionRunnable, the same way as the failure path below.
                    ActionRunnable errorTask = new ActionRunnable(fragment, updateTask, 8);
                    handler.post(errorTask);
                } catch (Exception e) {
                    // On failure this class's error-state mode is queued in place of the account
                    // results.
                    ConnectionTestTask priorityTask = new ConnectionTestTask(fragment, 1);
                    ActionRunnable errorTask2 = new ActionRunnable(fragment, priorityTask, 8);
                    handler.post(errorTask2);
                }
                return;
            }
            default: {
                ConnectionTestFragment fragment = this.fragment;
                fragment.progressBar.setVisibility(View.GONE);
                fragment.testButton.setEnabled(true);
                fragment.resultsLayout.setVisibility(View.VISIBLE);
                // The network line still reports the active network name, while the other four
                // status lines get fixed error strings.
                fragment.connectionStatus.setText(fragment.getString(R.string.btn_statut_erreur_de_connexion));
                fragment.networkStatus.setText(fragment.getString(R.string.ui_reseau_connecte_format, fragment.getActiveNetworkName()));
                fragment.serverStatus.setText(fragment.getString(R.string.btn_serveur_erreur));
                fragment.authStatus.setText(fragment.getString(R.string.btn_authentification_erreur));
                fragment.expirationStatus.setText(fragment.getString(R.string.btn_date_dexpiration_non_disponible));
                return;
            }
        }
    }
}
