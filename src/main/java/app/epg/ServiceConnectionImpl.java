/*
 * Receives bind and unbind events for the update service and stores the bound service on one of
 * two owners. Kind 0 serves the settings screen; any other kind serves the update repository. On
 * connect, the repository branch also replays the progress of an update that is already running to
 * its callback, then launches a refresh coroutine in its scope. On disconnect, each branch clears
 * its owner's bound flag, and the repository branch also drops its service reference.
 */
package app.epg;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.albevo.wave_iptv.SettingsActivity;
import com.albevo.wave_iptv.UpdateService;
import app.update2.RefreshCoroutine;
import app.update2.UpdateRepository;

/**
 * One ServiceConnection shared by two binding sites; kind picks the branch, and target must be
 * of the type that branch casts to, or the cast throws.
 */
public final class ServiceConnectionImpl implements ServiceConnection {
    public final int kind;
    public final Object target;

    public ServiceConnectionImpl(Object obj, int kind) {
        this.kind = kind;
        this.target = obj;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        switch (this.kind) {
            case 0:
                // The binder is cast without a check, so any binder that is not an
                // UpdateServiceBinder throws here.
                UpdateService service = ((UpdateServiceBinder) iBinder).boundService;
                SettingsActivity settingsActivity = (SettingsActivity) this.target;
                settingsActivity.updateService = service;
                settingsActivity.isServiceBound = true;
                // Passes the activity's syncState to the service as its apiClient.
                service.apiClient = settingsActivity.syncState;
                return;
            default:
                Log.d("UpdateRepository", "onServiceConnected appelé");
                // Unlike kind 0, a binder of another type is tolerated here. The service becomes
                // null, yet serviceBound is still set to true.
                UpdateServiceBinder updateServiceBinder = iBinder instanceof UpdateServiceBinder ? (UpdateServiceBinder) iBinder : null;
                UpdateService service2 = updateServiceBinder != null ? updateServiceBinder.service : null;
                UpdateRepository updateRepository = (UpdateRepository) this.target;
                updateRepository.service = service2;
                updateRepository.serviceBound = true;
                if (service2 != null) {
                    Log.d("UpdateRepository", "Ajout du callback UpdateRepository au service");
                    Log.d("UpdateRepository", "Callback ajouté au service avec succès");
                    Log.d("UpdateRepository", "État du service - isUpdating: " + service2.isUpdating);
                    Log.d("UpdateRepository", "État du service - currentStatus: ".concat(updateRepository.readServiceStatus(service2)));
                    Log.d("UpdateRepository", "État du service - currentProgress: " + updateRepository.readServiceProgress(service2));
                    // If an update is already running when the bind completes, its current
                    // progress and status are pushed to the callback at once rather than waiting
                    // for the next update.
                    if (service2.isUpdating) {
                        String currentStatus = updateRepository.readServiceStatus(service2);
                        int currentProgress = updateRepository.readServiceProgress(service2);
                        Log.d("UpdateRepository", "Mise à jour déjà en cours, appel immédiat de handleProgressUpdate");
                        Log.d("UpdateRepository", "Status: " + currentStatus + ", Progress: " + currentProgress);
                        updateRepository.serviceCallback.onProgressUpdate(currentProgress, currentStatus);
                    }
                } else {
                    Log.e("UpdateRepository", "updateService est null après la connexion!");
                }
                Log.d("UpdateRepository", "Service connecté et callback configuré");
                // The refresh coroutine is launched on the repository's scope even when no service
                // was obtained.
                kotlinx.coroutines.BuildersKt.launch(updateRepository.scope, kotlin.coroutines.EmptyCoroutineContext.INSTANCE,
                        kotlinx.coroutines.CoroutineStart.DEFAULT,
                        (scope, continuation) -> new RefreshCoroutine(updateRepository).run(continuation));
                return;
        }
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName componentName) {
        switch (this.kind) {
            case 0:
                ((SettingsActivity) this.target).isServiceBound = false;
                return;
            default:
                UpdateRepository updateRepository = (UpdateRepository) this.target;
                updateRepository.service = null;
                updateRepository.serviceBound = false;
                Log.d("UpdateRepository", "Service déconnecté et callback supprimé");
                return;
        }
    }
}
