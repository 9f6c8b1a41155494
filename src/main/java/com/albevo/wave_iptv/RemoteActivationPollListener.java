package com.albevo.wave_iptv;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;

import app.analytics.DiagnosticsReport;
import app.epg.AppPrefs;
import app.epg.SplashTask;
import app.remotesync.PrefsHolder;

import com.albevo.wave_iptv.onboarding.AppIntroActivity;

/**
 * Success listener of the splash screen's remote activation poll (SplashActivity builds it). A
 * pending job opens the onboarding screen, which imports the job's
 * playlist and acknowledges the job; no job continues the start like a failed poll does.
 */
public final class RemoteActivationPollListener implements OnSuccessListener<Object> {
    public final SplashActivity activity;
    public final SplashTask continuation;
    public final String trigger;
    public final String macAddress;
    public final boolean fastTrigger;

    public RemoteActivationPollListener(SplashActivity activity, SplashTask continuation, String trigger, String macAddress, boolean fastTrigger) {
        this.activity = activity;
        this.continuation = continuation;
        this.trigger = trigger;
        this.macAddress = macAddress;
        this.fastTrigger = fastTrigger;
    }

    @Override
    public void onSuccess(Object result) {
        activity.activationPolling.set(false);
        if (activity.activationComplete.get() || activity.isFinishing()) return;
        AppPrefs job = result instanceof PrefsHolder ? ((PrefsHolder) result).store : null;
        if (job == null || !(job.first instanceof String) || !(job.second instanceof DiagnosticsReport)) {
            if (continuation != null) {
                continuation.run();
            } else {
                activity.attemptSessionRecovery(trigger.concat("_remote_no_job"));
            }
            return;
        }
        // activationComplete is set by the navigation itself (DispatchTask2 kind 15), which
        // refuses to run once it is already set.
        DiagnosticsReport playlist = (DiagnosticsReport) job.second;
        Log.i("SplashActivity", "Remote activation job received, opening onboarding import");
        Intent intent = new Intent(activity, AppIntroActivity.class);
        intent.putExtra("skip_welcome_slide", true);
        intent.putExtra("remote_activation_job_id", (String) job.first);
        intent.putExtra("remote_activation_mac_address", macAddress);
        intent.putExtra("remote_activation_source_type", playlist.playlistType);
        intent.putExtra("remote_activation_playlist_name", playlist.name);
        intent.putExtra("remote_activation_m3u_url", playlist.m3uUrl);
        intent.putExtra("remote_activation_server_url", playlist.server);
        intent.putExtra("remote_activation_username", playlist.xtreamUser);
        intent.putExtra("remote_activation_password", playlist.xtreamPassword);
        intent.putExtra("remote_activation_epg_url", playlist.extraInfo);
        activity.launchActivity(intent, fastTrigger);
    }
}
