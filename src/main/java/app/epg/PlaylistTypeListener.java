/*
 * Reacts to the playlist type radio buttons. Mode 0 serves AddPlaylistActivity: it shows or hides
 * the id fields and the M3U layout directly and writes the type string into the view model. Any
 * other mode serves EditPlaylistActivity and only sets view model live data.
 */
package app.epg;

import android.view.View;
import android.widget.RadioGroup;

import androidx.lifecycle.MutableLiveData;

import com.albevo.wave_iptv.AddPlaylistActivity;
import com.albevo.wave_iptv.BaseActivity;
import com.albevo.wave_iptv.EditPlaylistActivity;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.viewmodels.AddPlaylistViewModel;
import com.albevo.wave_iptv.viewmodels.EditPlaylistViewModel;

public final class PlaylistTypeListener implements RadioGroup.OnCheckedChangeListener {
    public final int mode;
    public final BaseActivity activity;

    public PlaylistTypeListener(BaseActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (mode) {
            case 0: {
                // The cast requires that mode 0 is only given an AddPlaylistActivity; any other
                // activity throws ClassCastException.
                final AddPlaylistActivity aac = (AddPlaylistActivity) activity;
                // An unrecognised checked id leaves the type empty, and that empty value is still
                // written to the view model.
                String type = "";
                if (checkedId == R.id.rbM3uUrl) {
                    aac.findViewById(R.id.IdFields).setVisibility(View.GONE);
                    aac.m3uLayout.setVisibility(View.VISIBLE);
                    // "M3U_URL" matches the "m3u_url" check of the manual update, since that check
                    // ignores case.
                    type = "M3U_URL";
                } else if (checkedId == R.id.rbId) {
                    aac.findViewById(R.id.IdFields).setVisibility(View.VISIBLE);
                    aac.m3uLayout.setVisibility(View.GONE);
                    // Switching to id clears the M3U url input so no earlier url is kept.
                    aac.m3uUrlInput.setText("");
                    type = "id";
                }
                AddPlaylistViewModel addPlaylistViewModel = aac.viewModel;
                addPlaylistViewModel.playlistType.setValue(type);
                // importEvent is reset to null on every change.
                addPlaylistViewModel.importEvent.setValue(null);
                break;
            }
            default: {
                EditPlaylistActivity epa = (EditPlaylistActivity) activity;
                EditPlaylistViewModel viewModel = epa.viewModel;
                // The local names differ from the fields: isEditable receives the id-field flag,
                // isSaved the M3U flag, and playlistId the type string.
                MutableLiveData idFieldsVisible = viewModel.isEditable;
                MutableLiveData m3uFieldsVisible = viewModel.isSaved;
                MutableLiveData playlistType = viewModel.playlistId;
                if (checkedId == R.id.rbM3uUrl) {
                    // "M3U" matches the plain "m3u" check of the manual update.
                    playlistType.setValue("M3U");
                    m3uFieldsVisible.setValue(Boolean.TRUE);
                    idFieldsVisible.setValue(Boolean.FALSE);
                } else if (checkedId == R.id.rbId) {
                    playlistType.setValue("id");
                    m3uFieldsVisible.setValue(Boolean.FALSE);
                    idFieldsVisible.setValue(Boolean.TRUE);
                }
                // updateFocusRouting runs only when hasUnsavedChanges is false; otherwise the case
                // ends without it.
                if (!epa.hasUnsavedChanges) {
                    epa.updateFocusRouting();
                    break;
                }
            }
        }

    }
}
