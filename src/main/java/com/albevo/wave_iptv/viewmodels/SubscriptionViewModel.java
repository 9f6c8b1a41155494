package com.albevo.wave_iptv.viewmodels;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.albevo.wave_iptv.managers.BillingManager;
import app.session.SubscriptionManager;

/**
 * Holds the shared subscription manager and sets up the billing manager with the application
 * context when created.
 */
public class SubscriptionViewModel extends AndroidViewModel {

    public final SubscriptionManager premiumRepository;

    public SubscriptionViewModel(Application app) {
        super(app);
        premiumRepository = SubscriptionManager.getInstance(app.getApplicationContext());
        // The application context is passed so the helper does not hold an activity.
        BillingManager.getInstance(app.getApplicationContext());

    }

    @Override
    public final void onCleared() {
    }
}
