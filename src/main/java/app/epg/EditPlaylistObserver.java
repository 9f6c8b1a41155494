/*
 * One observer class serves a playlist-editing screen, and kind chooses which value it handles.
 * Kind 0 takes a loaded playlist entity. Kind 1 takes a save message and kind 2 a save result.
 * Kinds 3 to 8 take the text of one input each, and 9 and 10 take the visibility of the M3U and
 * account field groups. Any other kind takes a busy flag for the buttons. Each branch casts the
 * value to the type it expects and writes it into the activity's fields and views, so one instance
 * is needed per kind observed.
 */
package app.epg;

import androidx.lifecycle.Observer;

import android.view.View;

import com.albevo.wave_iptv.EditPlaylistActivity;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import app.util.AppUtils;

public final class EditPlaylistObserver implements Observer<Object> {
    public final int kind;
    public final EditPlaylistActivity activity;

    public EditPlaylistObserver(EditPlaylistActivity editPlaylistActivity, int kind) {
        this.kind = kind;
        this.activity = editPlaylistActivity;
    }

    @Override
    public final void onChanged(Object obj) {
        // 8 is View.GONE; the visibility branches pair it with 0, which is View.VISIBLE.
        int gone = 8;
        EditPlaylistActivity editPlaylistActivity = this.activity;
        switch (this.kind) {
            case 0:
                PlaylistEntity playlistEntity = (PlaylistEntity) obj;
                if (playlistEntity != null) {
                    // Both M3U and M3U_URL, in any letter case, select the M3U radio button; every
                    // other type, including null, selects rbId.
                    boolean isM3u = "M3U".equalsIgnoreCase(playlistEntity.getType()) || "M3U_URL".equalsIgnoreCase(playlistEntity.getType());
                    editPlaylistActivity.playlistId = playlistEntity.getPlaylistId();
                    editPlaylistActivity.lastPlaylistId = playlistEntity.getUserOwnerId();
                    int targetId = isM3u ? R.id.rbM3uUrl : R.id.rbId;
                    // The check runs only when the wanted button differs, so reloading a playlist
                    // of the same type leaves the group untouched.
                    if (editPlaylistActivity.playlistTypeGroup.getCheckedRadioButtonId() != targetId) {
                        // RadioGroup.check calls its change listener synchronously, so the flag is
                        // true while that listener runs and is reset right after.
                        editPlaylistActivity.hasUnsavedChanges = true;
                        editPlaylistActivity.playlistTypeGroup.check(targetId);
                        editPlaylistActivity.hasUnsavedChanges = false;
                    }
                    // A null entity skips all of this; View.post queues the task on the view's
                    // message queue, so it runs after this callback returns rather than inside it.
                    View view = editPlaylistActivity.playlistNameInput;
                    if (view != null) {
                        view.post(new androidx.activity.m_2(editPlaylistActivity, 29));
                        break;
                    }
                }
                break;
            case 1:
                String message = (String) obj;
                editPlaylistActivity.getClass();
                // A null or empty message shows nothing.
                if (message != null && !message.isEmpty()) {
                    AppUtils.makeCustomToast(editPlaylistActivity, message, 1).show();
                    // Clearing the event stops the same message from being shown again; a null
                    // value arriving here fails the check above.
                    editPlaylistActivity.viewModel.saveEvent.setValue(null);
                    break;
                }
                break;
            case 2:
                // Any non-null value, false included, counts as saved: a short toast, RESULT_OK
                // (-1), and the screen closes. Null does nothing.
                Boolean saved = (Boolean) obj;
                if (saved != null) {
                    AppUtils.makeCustomToast(editPlaylistActivity, editPlaylistActivity.getString(R.string.toast_playlist_enregistre_avec_succs), 0).show();
                    editPlaylistActivity.setResult(-1);
                    editPlaylistActivity.finish();
                    break;
                } else {
                    editPlaylistActivity.getClass();
                    break;
                }
            case 3:
                // Kinds 3 to 8 each copy a string into one input through setTextIfChanged.
                EditPlaylistActivity.setTextIfChanged(editPlaylistActivity.playlistNameInput, (String) obj);
                break;
            case 4:
                EditPlaylistActivity.setTextIfChanged(editPlaylistActivity.m3uUrlInput, (String) obj);
                break;
            case 5:
                EditPlaylistActivity.setTextIfChanged(editPlaylistActivity.epgUrlInput, (String) obj);
                break;
            case 6:
                EditPlaylistActivity.setTextIfChanged(editPlaylistActivity.serverUrlInput, (String) obj);
                break;
            case 7:
                EditPlaylistActivity.setTextIfChanged(editPlaylistActivity.usernameInput, (String) obj);
                break;
            case 8:
                EditPlaylistActivity.setTextIfChanged(editPlaylistActivity.passwordInput, (String) obj);
                break;
            case 9:
                Boolean m3uVisible = (Boolean) obj;
                // Hiding the M3U group while it holds focus would leave focus on a gone view, so
                // after routing is updated, focus moves to the server URL field.
                editPlaylistActivity.m3uUrlContainer.setVisibility(m3uVisible.booleanValue() ? 0 : gone);
                editPlaylistActivity.updateFocusRouting();
                if (!m3uVisible.booleanValue() && editPlaylistActivity.hasFocusWithin(editPlaylistActivity.m3uUrlContainer)) {
                    View serverUrlView = editPlaylistActivity.serverUrlInput;
                    if (serverUrlView != null) {
                        serverUrlView.requestFocus();
                    }
                }
                break;
            case 10:
                Boolean idVisible = (Boolean) obj;
                // Mirror of kind 9: hiding the account fields while they hold focus moves focus to
                // the M3U URL field.
                editPlaylistActivity.idFieldsContainer.setVisibility(idVisible.booleanValue() ? 0 : gone);
                editPlaylistActivity.updateFocusRouting();
                if (!idVisible.booleanValue() && editPlaylistActivity.hasFocusWithin(editPlaylistActivity.idFieldsContainer)) {
                    View m3uUrlView = editPlaylistActivity.m3uUrlInput;
                    if (m3uUrlView != null) {
                        m3uUrlView.requestFocus();
                    }
                }
                break;
            default:
                // The value is a busy flag: true disables save, cancel and, when present, the
                // advanced EPG button; false enables them again.
                boolean enabled = !((Boolean) obj).booleanValue();
                editPlaylistActivity.saveButton.setEnabled(enabled);
                editPlaylistActivity.cancelButton.setEnabled(enabled);
                View epgButton = editPlaylistActivity.advancedEpgButton;
                if (epgButton != null) {
                    epgButton.setEnabled(enabled);
                    break;
                }
                break;
        }
    }
}
