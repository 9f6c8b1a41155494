package app.epg;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;

import androidx.lifecycle.Observer;

import com.albevo.wave_iptv.AddEditProfileActivity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import app.util.AppUtils;

import java.util.List;

/**
 * Shows AddEditProfileViewModel's state on AddEditProfileActivity, picked by kind: 0 saving
 * (buttons off while a save runs), 1 profile name, 2 avatar choices, 3 selected avatar, 4 profile
 * deleted and 6 profile saved (the screen closes with RESULT_OK), 5 leave the screen, 7 a message
 * (text is shown; the id of a profile just created opens onboarding for that profile).
 */
public final class ProfileObserver implements Observer<Object> {
    public final AddEditProfileActivity activity;
    public final int kind;

    public ProfileObserver(AddEditProfileActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onChanged(Object value) {
        AddEditProfileActivity a = activity;
        switch (kind) {
            case 0: {
                boolean saving = Boolean.TRUE.equals(value);
                if (a.saveButton != null) a.saveButton.setEnabled(!saving);
                if (a.cancelButton != null) a.cancelButton.setEnabled(!saving);
                return;
            }
            case 1: {
                String name = value != null ? (String) value : "";
                Editable current = a.nameInput != null ? a.nameInput.getText() : null;
                // Only a different text is written back, so the field's own edits do not loop.
                if (a.nameInput != null && (current == null || !name.equals(current.toString()))) {
                    a.nameInput.setText(name);
                    a.nameInput.setSelection(name.length());
                }
                return;
            }
            case 2: {
                if (a.avatarAdapter == null) return;
                a.avatarAdapter.items.clear();
                if (value != null) a.avatarAdapter.items.addAll((List<?>) value);
                a.avatarAdapter.notifyDataSetChanged();
                return;
            }
            case 3: {
                if (a.avatarAdapter == null || value == null) return;
                a.avatarAdapter.setSelectedPosition(a.avatarAdapter.items.indexOf(value));
                return;
            }
            case 4:
            case 6:
                a.setResult(Activity.RESULT_OK);
                a.finish();
                return;
            case 5:
                a.finish();
                return;
            case 7:
                if (value instanceof Long) {
                    a.createdUserId = (Long) value;
                    Intent intent = new Intent(a, AppIntroActivity.class);
                    intent.putExtra("user_id", a.createdUserId);
                    intent.putExtra("skip_welcome_slide", true);
                    a.resultLauncher.launch(intent);
                } else if (value != null) {
                    AppUtils.makeCustomToast(a, value.toString(), 1).show();
                }
                return;
            default:
                throw new IllegalStateException("Unknown kind " + kind);
        }
    }
}
