/*
 * Shows a three-page premium trial introduction in a ViewPager2, with one indicator view per page
 * and Next and Cancel buttons. The currentPage field drives both updateIndicators, which
 * highlights one indicator, and updateNextButton, which changes the label on the last page; both
 * run once at startup for page 0. Page changes, button clicks, pager key presses and the view
 * model's premium and trial states are handled by separate listener and observer objects that
 * receive this activity. The back key finishes the activity.
 */
package com.albevo.wave_iptv.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.viewpager2.adapter.TrialPageChangeCallback;
import androidx.viewpager2.widget.ViewPager2;

import com.albevo.wave_iptv.BaseActivity;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.viewmodels.PremiumTrialViewModel;

import app.epg.KeyHandler;

import app.dispatch2.DispatchRunnable;

import androidx.lifecycle.ViewModelProvider;

import app.customgroups.TrialActivationObserver;
import app.customgroups.TrialClickListener;
import app.customgroups.TrialPagerAdapter;

public class PremiumTrialPresentationActivity extends BaseActivity {

    /** The first of the three pages. */
    public static final int START_PAGE = 0;

    /**
     * Obtained through ViewModelProvider, so it is scoped to this activity and survives
     * configuration changes.
     */
    public PremiumTrialViewModel viewModel;
    public ViewPager2 viewPager;
    public Button nextButton;
    public Button cancelButton;
    public View firstIndicator;
    public View secondIndicator;
    public View thirdIndicator;

    /**
     * Index of the shown page, from 0 to 2; updateIndicators and updateNextButton read it but
     * never change it.
     */
    public int currentPage = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium_trial_presentation);

        // Initialize views
        viewPager = findViewById(R.id.viewPager);
        nextButton = findViewById(R.id.btnNext);
        cancelButton = findViewById(R.id.btnCancel);
        firstIndicator = findViewById(R.id.indicator1);
        secondIndicator = findViewById(R.id.indicator2);
        thirdIndicator = findViewById(R.id.indicator3);

        // Initialize ViewModel
        ViewModelProvider factory = new ViewModelProvider(this);
        viewModel = factory.get(PremiumTrialViewModel.class);
        // The same observer class handles both LiveData values, which are told apart by the second
        // constructor argument.
        viewModel.premiumState.observe(this, new TrialActivationObserver(this, 0));
        viewModel.trialState.observe(this, new TrialActivationObserver(this, 1));

        // Setup ViewPager2
        TrialPagerAdapter adapter = new TrialPagerAdapter(this);
        viewPager.setAdapter(adapter);
        // With only three pages, a limit of 3 keeps every page built as the user moves between
        // them.
        viewPager.setOffscreenPageLimit(3);

        viewPager.registerOnPageChangeCallback(new TrialPageChangeCallback(this, 3));

        // Button click listeners
        nextButton.setOnClickListener(new TrialClickListener(this, 0));
        cancelButton.setOnClickListener(new TrialClickListener(this, 1));

        // Key listener for the pager
        viewPager.setOnKeyListener(new app.epg.KeyHandler(this, 23));

        // Initial UI setup
        updateIndicators();
        updateNextButton();
    }

    /**
     * All three indicators are reset first so that only the one for currentPage stays active; a
     * value outside 0 to 2 leaves all of them inactive.
     */
    public final void updateIndicators() {
        // Reset all indicators to inactive
        firstIndicator.setBackgroundResource(R.drawable.trial_progress_indicator_inactive);
        secondIndicator.setBackgroundResource(R.drawable.trial_progress_indicator_inactive);
        thirdIndicator.setBackgroundResource(R.drawable.trial_progress_indicator_inactive);

        // Set current indicator to active
        switch (currentPage) {
            case 0:
                firstIndicator.setBackgroundResource(R.drawable.trial_progress_indicator_active);
                break;
            case 1:
                secondIndicator.setBackgroundResource(R.drawable.trial_progress_indicator_active);
                break;
            case 2:
                thirdIndicator.setBackgroundResource(R.drawable.trial_progress_indicator_active);
                break;
        }
    }

    public final void updateNextButton() {
        // Page 2 is the last of the three, so it gets the start label instead of the next label.
        if (currentPage == 2) {
            nextButton.setText(getString(R.string.trial_start_button));
        } else {
            nextButton.setText(getString(R.string.trial_next_button));
        }

        // Posted to the button's message queue, so it runs after the current call returns rather
        // than immediately.
        nextButton.post(new app.dispatch2.DispatchRunnable(this, 11));
    }

    @Override
    public final boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        switch (keyCode) {
            // Back closes the screen directly and reports the key as consumed, so the superclass
            // does not handle it.
            case android.view.KeyEvent.KEYCODE_BACK:
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
