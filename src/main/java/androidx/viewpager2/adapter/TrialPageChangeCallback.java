package androidx.viewpager2.adapter;

import androidx.viewpager2.widget.ViewPager2;

import com.albevo.wave_iptv.ui.activities.PremiumTrialPresentationActivity;

/** Follows the trial pager: the selected page moves the indicators and relabels the next button. */
public final class TrialPageChangeCallback extends ViewPager2.OnPageChangeCallback {
    public final PremiumTrialPresentationActivity activity;
    public final int kind;

    public TrialPageChangeCallback(PremiumTrialPresentationActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onPageSelected(int position) {
        activity.currentPage = position;
        activity.updateIndicators();
        activity.updateNextButton();
    }
}
