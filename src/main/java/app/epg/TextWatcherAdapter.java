/*
 * Feeds text edits into the owning screen, picked by kind. Kind 0 writes the profile name and
 * clears the name field's error. Kind 1 writes one playlist form field chosen by position. Kind 2
 * applies a filter to the EPG channel assignment list once the edit is done. Kinds 0 and 1 act
 * only in onTextChanged, and kind 2 only in afterTextChanged.
 */
package app.epg;

import android.text.Editable;
import android.text.TextWatcher;

import com.albevo.wave_iptv.AddEditProfileActivity;
import com.albevo.wave_iptv.EpgChannelAssignmentListFragment;

public final class TextWatcherAdapter implements TextWatcher {
    public final int kind;
    /**
     * Cast to the owner type matching kind when text changes, so a mismatched owner throws
     * ClassCastException.
     */
    public final Object target;

    public TextWatcherAdapter(Object obj, int kind) {
        this.kind = kind;
        this.target = obj;
    }

    @Override // android.text.TextWatcher
    public final void afterTextChanged(Editable editable) {
        switch (this.kind) {
            case 2:
                // A null Editable passes null to applyFilter instead of an empty string.
                String text = editable != null ? editable.toString() : null;
                ((EpgChannelAssignmentListFragment) this.target).applyFilter(text);
                return;
            default:
                return;
        }
    }

    @Override // android.text.TextWatcher
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override // android.text.TextWatcher
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        int kind = this.kind;
        Object obj = this.target;
        switch (kind) {
            case 0:
                AddEditProfileActivity addEditProfileActivity = (AddEditProfileActivity) obj;
                // Every keystroke both stores the name and clears any error shown on the name
                // layout.
                addEditProfileActivity.viewModel.profileName.setValue(charSequence.toString());
                addEditProfileActivity.nameLayout.setError(null);
                return;
            case 1:
                PlaylistEditArgs playlistEditArgs = (PlaylistEditArgs) obj;
                // The whole current text is written on each change, not just the edited span.
                String text = charSequence.toString();
                // position picks which view-model field takes the text (the one the activity
                // observes for the same input); any value above 4 goes to userAgent.
                switch (playlistEditArgs.position) {
                    case 0:
                        playlistEditArgs.activity.viewModel.playlistName.setValue(text);
                        return;
                    case 1:
                        playlistEditArgs.activity.viewModel.username.setValue(text);
                        return;
                    case 2:
                        playlistEditArgs.activity.viewModel.epgUrl.setValue(text);
                        return;
                    case 3:
                        playlistEditArgs.activity.viewModel.password.setValue(text);
                        return;
                    case 4:
                        playlistEditArgs.activity.viewModel.playlistUrl.setValue(text);
                        return;
                    default:
                        playlistEditArgs.activity.viewModel.userAgent.setValue(text);
                        return;
                }
            default:
                return;
        }
    }
}
