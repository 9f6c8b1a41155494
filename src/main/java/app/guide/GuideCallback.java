package app.guide;

import android.app.Activity;

/** The owner of a guide list's adapter: the activity showing the guide (FocusChangeListener3 kind 9 reads it). */
public final class GuideCallback {
    public final Activity activity;

    public GuideCallback(Activity activity) {
        this.activity = activity;
    }
}
