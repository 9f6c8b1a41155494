// Stand-in for the AppIntro library (com.github.appintro:appintro, served only by JitPack, which
// this build cannot reach). Holds the members that AppIntroActivity calls: slides shown one at a
// time in a container, with skip / next / done buttons (ids com.github.appintro.R.id.*) and the
// callbacks onPageSelected, onSkipPressed, onDonePressed. Layout: res/layout/appintro2_standin.xml.
package com.github.appintro;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public abstract class AppIntro2 extends AppCompatActivity {

    private final List<Fragment> slides = new ArrayList<>();
    private int currentIndex = -1;
    private boolean swipeLock;
    private boolean systemBackButtonLocked;
    private boolean vibrate;
    private boolean skipButtonEnabled = true;
    private int selectedIndicatorColor;
    private int unselectedIndicatorColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.albevo.wave_iptv.R.layout.appintro2_standin);
        findViewById(R.id.skip).setOnClickListener(v -> onSkipPressed(currentSlide()));
        findViewById(R.id.next).setOnClickListener(v -> goToNextSlide());
        findViewById(R.id.done).setOnClickListener(v -> onDonePressed(currentSlide()));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (currentIndex < 0 && !slides.isEmpty()) {
            showSlide(0);
        }
    }

    public void addSlide(Fragment fragment) {
        slides.add(fragment);
    }

    public void goToNextSlide() {
        if (currentIndex + 1 < slides.size()) {
            showSlide(currentIndex + 1);
        } else {
            onDonePressed(currentSlide());
        }
    }

    public void goToPreviousSlide() {
        if (currentIndex > 0) {
            showSlide(currentIndex - 1);
        }
    }

    private Fragment currentSlide() {
        return currentIndex >= 0 && currentIndex < slides.size() ? slides.get(currentIndex) : null;
    }

    private void showSlide(int index) {
        Fragment old = currentSlide();
        currentIndex = index;
        getSupportFragmentManager().beginTransaction()
                .replace(com.albevo.wave_iptv.R.id.appintro_container, slides.get(index))
                .commitNow();
        boolean last = index == slides.size() - 1;
        findViewById(R.id.next).setVisibility(last ? View.GONE : View.VISIBLE);
        findViewById(R.id.done).setVisibility(last ? View.VISIBLE : View.GONE);
        findViewById(R.id.skip).setVisibility(skipButtonEnabled ? View.VISIBLE : View.GONE);
        onSlideChanged(old, slides.get(index));
        onPageSelected(index);
    }

    protected void onPageSelected(int position) {
    }

    protected void onSlideChanged(Fragment oldFragment, Fragment newFragment) {
    }

    protected void onSkipPressed(Fragment currentFragment) {
    }

    protected void onDonePressed(Fragment currentFragment) {
    }

    /**
     * Only the flag is stored: this stub has no swipeable pager, so slides change only through the
     * buttons and the back key, unlike AppIntro, where this lock stops swiping.
     */
    public void setSwipeLock(boolean lock) {
        swipeLock = lock;
    }

    public void setSystemBackButtonLocked(boolean locked) {
        systemBackButtonLocked = locked;
    }

    /**
     * Only the flag is stored, so no button press vibrates, unlike AppIntro.
     */
    public void setVibrate(boolean enabled) {
        vibrate = enabled;
    }

    public void setSkipButtonEnabled(boolean enabled) {
        skipButtonEnabled = enabled;
        View skip = findViewById(R.id.skip);
        if (skip != null) {
            skip.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Only the selected color is drawn, as a tint on one indicator view; the unselected color is
     * kept but never shown, unlike AppIntro's dot indicator.
     */
    public void setIndicatorColor(int selectedIndicatorColor, int unselectedIndicatorColor) {
        this.selectedIndicatorColor = selectedIndicatorColor;
        this.unselectedIndicatorColor = unselectedIndicatorColor;
        View indicator = findViewById(com.albevo.wave_iptv.R.id.appintro_indicator);
        if (indicator != null) {
            indicator.setBackgroundTintList(ColorStateList.valueOf(selectedIndicatorColor));
        }
    }

    @Override
    public void onBackPressed() {
        if (systemBackButtonLocked) {
            return;
        }
        if (currentIndex > 0) {
            goToPreviousSlide();
        } else {
            super.onBackPressed();
        }
    }
}
