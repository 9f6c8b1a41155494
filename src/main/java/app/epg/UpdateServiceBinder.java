/*
 * Binder that exposes the same service instance through two fields, service and boundService, to a
 * client that binds locally.
 */
package app.epg;

import android.os.Binder;

import com.albevo.wave_iptv.UpdateService;

// Local binder wrapping an UpdateService
public final class UpdateServiceBinder extends Binder {
    public final UpdateService service;
    public final UpdateService boundService;

    public UpdateServiceBinder(UpdateService service) {
        this.service = service;
        this.boundService = service;
    }
}
