/*
 * Click listener that flips a shared StateHolder flag and sets the checkbox to the new value; both
 * kind branches do the same. Example: a false flag becomes true and the box is checked.
 */
package app.epg;

import android.view.View;
import android.widget.CheckBox;

public final class ToggleCheckClickListener implements View.OnClickListener {
    public final int kind;
    public final StateHolder setting;
    public final CheckBox checkBox;

    public ToggleCheckClickListener(StateHolder setting, CheckBox checkBox, int kind) {
        this.kind = kind;
        this.setting = setting;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(View view) {
        if (this.kind == 1) {
            StateHolder holder = this.setting;
            boolean nextValue = !holder.flag;
            holder.flag = nextValue;
            this.checkBox.setChecked(nextValue);
            return;
        }
        StateHolder holder = this.setting;
        boolean nextValue = !holder.flag;
        holder.flag = nextValue;
        this.checkBox.setChecked(nextValue);
    }
}
