package app.epg;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import androidx.appcompat.widget.SearchView;

import com.google.android.material.textfield.TextInputLayout;
import com.albevo.wave_iptv.AddEditProfileActivity;
import com.albevo.wave_iptv.EpgChannelAssignmentListFragment;

/**
 * One TextWatcher shared by several screens; kind picks the target type, and each case casts
 * target unchecked.
 */
public final class TextWatcherAdapter implements TextWatcher {
    public final int kind;
    public final Object target;

    public TextWatcherAdapter(Object obj, int kind) {
        this.kind = kind;
        this.target = obj;
    }

    @Override // android.text.TextWatcher
    public final void afterTextChanged(Editable editable) {
        switch (this.kind) {
            case 2:
                // A null Editable reaches applyFilter as null, not as an empty string.
                String text = editable != null ? editable.toString() : null;
                ((EpgChannelAssignmentListFragment) this.target).applyFilter(text);
                return;
            case 3:
                TextInputLayout textInputLayout = (TextInputLayout) this.target;
                // Kinds 2 and 3 act after the edit; the other kinds act in onTextChanged.
                textInputLayout.u(true ^ textInputLayout.K0, false);
                if (textInputLayout.v) {
                    textInputLayout.n(editable);
                }
                if (textInputLayout.D) {
                    textInputLayout.v(editable);
                    return;
                }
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
                // Any previous error on the name field is cleared as soon as the user types.
                addEditProfileActivity.viewModel.profileName.k(charSequence.toString());
                addEditProfileActivity.nameInputLayout.setError(null);
                return;
            case 1:
                PlaylistEditArgs playlistEditArgs = (PlaylistEditArgs) obj;
                String text = charSequence.toString();
                // position picks which view-model field takes the text; any value above 4 goes to
                // navigateEvent.
                switch (playlistEditArgs.position) {
                    case 0:
                        playlistEditArgs.activity.viewModel.errorMessage.k(text);
                        return;
                    case 1:
                        playlistEditArgs.activity.viewModel.avatarIds.k(text);
                        return;
                    case 2:
                        playlistEditArgs.activity.viewModel.messageEvent.k(text);
                        return;
                    case 3:
                        playlistEditArgs.activity.viewModel.saveEvent.k(text);
                        return;
                    case 4:
                        playlistEditArgs.activity.viewModel.deleteEvent.k(text);
                        return;
                    default:
                        playlistEditArgs.activity.viewModel.navigateEvent.k(text);
                        return;
                }
            case 2:
            case 3:
                return;
            default:
                SearchView searchView = (SearchView) obj;
                searchView.m0 = searchView.A.getText();
                boolean isEmpty = TextUtils.isEmpty(searchView.m0);
                searchView.y(!isEmpty);
                int visibility = 8;
                if (searchView.k0 && !searchView.d0 && isEmpty) {
                    searchView.F.setVisibility(8);
                    visibility = 0;
                }
                searchView.H.setVisibility(visibility);
                searchView.u();
                searchView.x();
                // The query listener fires only when the text really changed since the last call;
                // l0 remembers that text for the next comparison.
                if (searchView.V != null && !TextUtils.equals(charSequence, searchView.l0)) {
                    searchView.V.a(charSequence.toString());
                }
                searchView.l0 = charSequence.toString();
                return;
        }
    }
}
