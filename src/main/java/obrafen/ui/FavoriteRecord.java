/*
 * Keeps the source editor's two entry modes in step with its radio group: each change of the
 * checked button shows either the list of known sources or the URL and label fields, never both,
 * and moves focus to match.
 */
package obrafen.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.ui.dialogs.EditEpgSourceDialogFragment;

/**
 * The source-type choice of EditEpgSourceDialogFragment: "existing source" shows the list of
 * existing sources, "new source" the URL and label fields.
 */
public final class FavoriteRecord implements RadioGroup.OnCheckedChangeListener {
    public final EditEpgSourceDialogFragment fragment;
    public final boolean hasExistingSources;
    public final View existingSourcesSection;
    public final View manualFields;
    public final EditText urlField;
    public final EditText labelField;
    public final RecyclerView existingSourcesList;

    public FavoriteRecord(EditEpgSourceDialogFragment fragment, boolean hasExistingSources, View existingSourcesSection,
                          View manualFields, EditText urlField, EditText labelField, RecyclerView existingSourcesList) {
        this.fragment = fragment;
        this.hasExistingSources = hasExistingSources;
        this.existingSourcesSection = existingSourcesSection;
        this.manualFields = manualFields;
        this.urlField = urlField;
        this.labelField = labelField;
        this.existingSourcesList = existingSourcesList;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Existing mode needs both the button and at least one known source: with
        // rbDialogExistingSource checked but hasExistingSources false, existing is false, so the
        // manual fields stay visible and the URL field takes focus.
        boolean existing = checkedId == R.id.rbDialogExistingSource && hasExistingSources;
        existingSourcesSection.setVisibility(existing ? View.VISIBLE : View.GONE);
        manualFields.setVisibility(existing ? View.GONE : View.VISIBLE);
        if (existing) {
            // The fields lose focus and keyboard before the list takes focus.
            fragment.focusField(urlField, false);
            fragment.focusField(labelField, false);
            // Posted, not run here, so the CacheEntry runs on a later turn of the list's message
            // queue, after the visibility change above.
            existingSourcesList.post(new CacheEntry(fragment, existingSourcesList, 0));
        } else {
            fragment.requestFocusOn(urlField);
        }
    }
}
