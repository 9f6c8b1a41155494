/*
 * Reacts to edits in the inputs of an EpgChannelAssignmentEditorFragment. Only afterTextChanged
 * does any work; the before and on-change callbacks switch on the mode with no cases. In mode 0,
 * each edit rewrites the fragment's channelTvgIdText row from the typed value. In every other
 * mode, each edit asks the fragment to schedule a search. The mode is fixed at construction, so
 * one instance serves one input.
 */
package app.epg;

import com.albevo.wave_iptv.EpgChannelAssignmentEditorFragment;
import com.albevo.wave_iptv.R;

/**
 * Text watcher for the inputs of EpgChannelAssignmentEditorFragment, selected by mode.
 */
public final class EpgTvgIdWatcher implements android.text.TextWatcher {
    public final int mode;

    public final EpgChannelAssignmentEditorFragment fragment;

    public EpgTvgIdWatcher(EpgChannelAssignmentEditorFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    private void onChangeFirst(int start, int count, int after, CharSequence s) {
    }

    private void onChangeSecond(int start, int count, int after, CharSequence s) {
    }

    private void onChangeThird(int start, int count, int after, CharSequence s) {
    }

    private void onChangeFourth(int start, int count, int after, CharSequence s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        switch (mode) {
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        switch (mode) {
        }
    }

    @Override
    public void afterTextChanged(android.text.Editable s) {
        switch (mode) {
            // The default label comes first, but switch order has no effect: mode 0 still takes
            // the case 0 branch below.
            default:
                // Modes other than 0 (the candidate search input) schedule a debounced search.
                this.fragment.scheduleSearch(false, true);
                break;
            case 0: {
                // A null Editable becomes a null string, which is handed to cleanValue as it is.
                String currentTvgValue = s != null ? s.toString() : null;
                String displayValue = app.util.AppUtils.cleanValue(currentTvgValue);
                // If the cleaned value is null or empty, TextUtils.isEmpty makes the row show "-"
                // in its place. For example, clearing the field to "" fills the format with "-".
                this.fragment.channelTvgIdText.setText(this.fragment.getString(R.string.epg_channel_assignment_row_tvgid_format,
                        android.text.TextUtils.isEmpty(displayValue) ? "-" : displayValue));
                break;
            }
        }
    }
}
