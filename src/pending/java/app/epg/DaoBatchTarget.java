package app.epg;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import com.albevo.wave_iptv.ui.activities.SubscriptionActivity;
import com.albevo.wave_iptv.ui.fragments.CloudSyncFragment;

/**
 * A target picked by kind. Kinds 19 (channels), 20 (series), 21 (episodes) and 22 (films) name the
 * DAO that a playlist update inserts its batches into ({@link #dao}); kinds 15 (subscription
 * screen) and 17 (cloud sync screen) receive the Google sign-in result.
 */
public final class DaoBatchTarget implements ActivityResultCallback<Object> {
    public final Object dao;
    public final int kind;

    public DaoBatchTarget(Object dao, int kind) {
        this.dao = dao;
        this.kind = kind;
    }

    @Override
    public void onActivityResult(Object output) {
        GoogleSignInAccount account = signedInAccount((ActivityResult) output);
        switch (kind) {
            case 15:
                ((SubscriptionActivity) dao).signInWithGoogle(account, false);
                break;
            case 17: {
                CloudSyncFragment fragment = (CloudSyncFragment) dao;
                if (fragment.viewModel != null) {
                    fragment.viewModel.signInWithGoogle(account);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * The account of a completed Google sign-in (the result intent's "googleSignInAccount" extra),
     * or null when it was cancelled or failed.
     */
    public static GoogleSignInAccount signedInAccount(ActivityResult result) {
        Intent data = result == null ? null : result.getData();
        if (result == null || result.getResultCode() != Activity.RESULT_OK || data == null) {
            return null;
        }
        try {
            return data.getParcelableExtra("googleSignInAccount");
        } catch (RuntimeException e) {
            return null;
        }
    }
}
