/*
 * View model exposing premium status, trial text and a loading flag as LiveData over the shared
 * SubscriptionManager instance; premium and loading start as false, trial text starts unset.
 */
package com.albevo.wave_iptv.viewmodels;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import app.session.SubscriptionManager;

public class PremiumTrialViewModel extends AndroidViewModel {

    public final SubscriptionManager premiumRepository;

    public final MutableLiveData<Boolean> premiumLiveData = new MutableLiveData<>();
    /**
     * Alias of premiumLiveData, not a copy, so a value set through either name is seen through
     * both; trialState is the same for trialLiveData.
     */
    public final MutableLiveData<Boolean> premiumState = premiumLiveData;

    public final MutableLiveData<String> trialLiveData = new MutableLiveData<>();
    public final MutableLiveData<String> trialState = trialLiveData;

    public final MutableLiveData<Boolean> loadingLiveData = new MutableLiveData<>();

    public PremiumTrialViewModel(Application app) {
        super(app);
        premiumRepository = SubscriptionManager.getInstance(app.getApplicationContext());
        // initial state
        premiumLiveData.setValue(false);
        loadingLiveData.setValue(false);
    }

    @Override
    public final void onCleared() {
    }
}
