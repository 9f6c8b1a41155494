package callbacks;

import android.content.DialogInterface;
import android.content.Intent;

import com.albevo.wave_iptv.onboarding.AppIntroActivity;
import com.albevo.wave_iptv.ui.activities.SubscriptionActivity;

/** "Go premium" of the cloud sync premium-required dialog (kind 8): opens the subscription screen. */
public final class PremiumActionListener implements DialogInterface.OnClickListener {
    public final AppIntroActivity activity;
    public final int kind;

    public PremiumActionListener(AppIntroActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.startActivity(new Intent(activity, SubscriptionActivity.class));
    }
}
