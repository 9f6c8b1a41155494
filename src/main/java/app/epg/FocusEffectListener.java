package app.epg;

import android.view.View;

/**
 * Focus effect of list items: a focused item grows a little and is lifted, and returns to its
 * size when focus leaves. Kind 3 is the search history's clear button (a wide row, so it grows
 * less), 4 a profile avatar and 5 the add-profile item.
 */
public final class FocusEffectListener implements View.OnFocusChangeListener {
    public final int kind;

    public FocusEffectListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        float scale;
        switch (kind) {
            case 3:
                scale = hasFocus ? 1.03f : 1.0f;
                break;
            case 4:
            case 5:
                scale = hasFocus ? 1.1f : 1.0f;
                break;
            default:
                throw new IllegalStateException("FocusEffectListener kind " + kind);
        }
        view.animate().scaleX(scale).scaleY(scale).translationZ(hasFocus ? 8f : 0f).setDuration(150L).start();
    }
}
