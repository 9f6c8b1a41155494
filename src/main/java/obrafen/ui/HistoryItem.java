/*
 * Builds the FilterOptions to save from one of two inputs, a picked known source or the typed
 * fields, checks that a URL is present, then passes it to the dialog's sourceSavedListener with
 * the edit position and dismisses the dialog.
 */
package obrafen.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import app.content.FilterOptions;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.ui.dialogs.EditEpgSourceDialogFragment;

/**
 * The EPG source editor's save button: takes the picked known source or the typed URL and label,
 * hands the source to the editor's listener and closes the editor. A blank URL keeps it open.
 */
public final class HistoryItem implements View.OnClickListener {
    private final EditEpgSourceDialogFragment dialog;
    private final boolean editMode;
    private final boolean hasExistingSources;
    private final RadioButton existingSourceOption;
    private final Long sourceId;
    private final EditText urlField;
    private final EditText labelField;
    private final boolean enabled;
    private final int priority;
    private final int position;

    public HistoryItem(EditEpgSourceDialogFragment dialog, boolean editMode, boolean hasExistingSources,
                       RadioButton existingSourceOption, Long sourceId, EditText urlField, EditText labelField,
                       boolean enabled, int priority, int position) {
        this.dialog = dialog;
        this.editMode = editMode;
        this.hasExistingSources = hasExistingSources;
        this.existingSourceOption = existingSourceOption;
        this.sourceId = sourceId;
        this.urlField = urlField;
        this.labelField = labelField;
        this.enabled = enabled;
        this.priority = priority;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        String url;
        String label;
        // Edit mode always reads the typed fields; the picked source is used only when known
        // sources exist and the existing-source button is present and checked.
        boolean fromExisting = !editMode && hasExistingSources && existingSourceOption != null
                && existingSourceOption.isChecked();
        if (fromExisting) {
            int index = dialog.selectedIndex;
            // With no valid pick, for example selectedIndex -1, the click does nothing: no error
            // is shown and the dialog stays open.
            if (index < 0 || index >= dialog.existingSources.size()) return;
            PlaylistSyncRecord picked = (PlaylistSyncRecord) dialog.existingSources.get(index);
            url = EditEpgSourceDialogFragment.trimToNull(picked.url);
            label = EditEpgSourceDialogFragment.trimToNull(picked.label);
        } else {
            url = EditEpgSourceDialogFragment.trimToNull(urlField.getText() != null ? urlField.getText().toString() : null);
            label = EditEpgSourceDialogFragment.trimToNull(labelField.getText() != null ? labelField.getText().toString() : null);
        }
        // A blank URL from either path sets the error on the URL field, even when it came from a
        // picked source.
        if (!EditEpgSourceDialogFragment.isNotBlank(url)) {
            urlField.setError(dialog.getString(R.string.epg_sources_advanced_url_required));
            urlField.requestFocus();
            return;
        }
        FilterOptions source = new FilterOptions();
        // A picked known source gets a null profileId; typed input keeps sourceId.
        source.profileId = fromExisting ? null : sourceId;
        source.filter = url;
        source.query = label;
        source.enabled = enabled;
        source.sortOrder = priority;
        if (dialog.sourceSavedListener != null) {
            // Edit mode passes the edited row's position and new sources pass -1; with no listener
            // the source is dropped but the dialog still closes.
            dialog.sourceSavedListener.onSourceSaved(source, editMode ? position : -1);
        }
        dialog.dismissAllowingStateLoss();
    }
}
