/*
 * Routes clicks on the global search screen to one activity, chosen by kind: opening the search
 * input, showing the keyboard from either search field, starting voice search, picking a playlist
 * scope, or choosing a search mode. The playlist picker builds a list with an all-playlists row
 * first, then one row per stored playlist with a positive id. It inflates a custom dialog around a
 * RecyclerView and marks the current scope as selected. The mode picker offers title only,
 * description only, or both, in a list dialog. Both pickers pass their dialog into the row adapter
 * or selection callback.
 */
package app.epg;

import android.app.AlertDialog;
import android.app.Dialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.DialogCancelListener;
import app.dialog.AlertBuilder;
import app.dialog.AppDialog;
import app.util.AppUtils;
import com.albevo.wave_iptv.GlobalSearchActivity;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import obrafen.ui.DialogStyler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class GlobalSearchClickListener implements View.OnClickListener {
    /**
     * 0 shows the search input, 1 and 2 show the keyboard from the EditText or the fallback
     * SearchView, 3 opens the playlist picker, 4 starts voice search, and any other value opens
     * the search-mode picker.
     */
    public final int kind;
    public final GlobalSearchActivity activity;

    public GlobalSearchClickListener(GlobalSearchActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                this.activity.showSearchInput();
                return;
            case 1:
                Log.d("GlobalSearchActivity", "EditText SearchView cliqu\u00c3\u00a9 (OnClick)");
                this.activity.showKeyboard();
                return;
            case 2:
                Log.d("GlobalSearchActivity", "SearchView (fallback) cliqu\u00c3\u00a9 (OnClick)");
                this.activity.showKeyboard();
                return;
            case 3:
                GlobalSearchActivity globalSearchActivity = this.activity;
                // Returns without building anything when the activity is finishing or destroyed,
                // since a dialog cannot be shown on an activity that is going away.
                if (globalSearchActivity.isFinishing() || globalSearchActivity.isDestroyed()) {
                    return;
                }
                ArrayList<PlaylistEntity> playlists = globalSearchActivity.playlists;
                // With no playlists the picker is not opened at all; a short toast is shown
                // instead, because the list would hold nothing but the all-playlists row.
                if (playlists.isEmpty()) {
                    AppUtils.makeCustomToast(globalSearchActivity, globalSearchActivity.getString(R.string.toast_aucune_playlist_disponible_pour_cet_utilisateur), 0).show();
                    return;
                }
                ArrayList choices = new ArrayList();
                // The all-playlists row carries id -1, the same value passed below as the current
                // selection when searchAllPlaylists is set, so that row is the one marked.
                choices.add(new TimedLabel(globalSearchActivity.getString(R.string.ui_toutes_les_playlists), true, -1L));
                Iterator<PlaylistEntity> it = playlists.iterator();
                while (it.hasNext()) {
                    PlaylistEntity entity = it.next();
                    if (entity != null) {
                        long playlistId = entity.getPlaylistId();
                        // Null entries and ids of 0 or below are skipped and never appear as
                        // choices.
                        if (playlistId > 0) {
                            String name = (String) globalSearchActivity.playlistNames.get(playlistId);
                            // A missing or blank name falls back to the default playlist label
                            // formatted with the id, e.g. id 7 gives that label filled with 7.
                            if (name == null || name.trim().isEmpty()) {
                                name = globalSearchActivity.getString(R.string.text_playlist_default, Long.valueOf(playlistId));
                            }
                            choices.add(new TimedLabel(name, false, playlistId));
                        }
                    }
                }
                View dialogView = LayoutInflater.from(globalSearchActivity).inflate(R.layout.dialog_multiple_playlist_selection, null);
                RecyclerView recyclerView = (RecyclerView) dialogView.findViewById(R.id.rvDialogPlaylists);
                Button button = (Button) dialogView.findViewById(R.id.btnDialogCancel);
                TextView textView = (TextView) dialogView.findViewById(R.id.tvDialogTitle);
                if (textView != null) {
                    textView.setText(globalSearchActivity.getString(R.string.dialog_choisir_playlist_title));
                }
                AlertBuilder builder = DialogStyler.createBuilder(globalSearchActivity).setView(dialogView);
                builder.setCancelable(true);
                AppDialog dialog = builder.create();
                DialogStyler.applyStyle(dialog, null);
                // The current selection is -1 when searching all playlists and the activity's
                // selected id otherwise, which matches the ids stored in the rows.
                PlaylistChoiceAdapter playlistChoiceAdapter = new PlaylistChoiceAdapter(choices, globalSearchActivity.searchAllPlaylists ? -1L : globalSearchActivity.selectedPlaylistId, new androidx.media3.exoplayer.analytics.a_2(globalSearchActivity, dialog, 17), 0);
                recyclerView.setLayoutManager(new LinearLayoutManager(globalSearchActivity));
                recyclerView.setAdapter(playlistChoiceAdapter);
                button.setOnClickListener(new DialogCancelListener(dialog, 4));
                dialog.show();
                // Queued on the list's message loop, so it runs after show() has returned and the
                // dialog's views are attached.
                recyclerView.post(new DispatchTask(globalSearchActivity, choices, recyclerView, 11));
                return;
            case 4:
                this.activity.startVoiceSearch();
                return;
            default:
                GlobalSearchActivity globalSearchActivity2 = this.activity;
                // Reuses the quality-chooser layout and its view ids for the mode dialog,
                // replacing the title and subtitle texts.
                AlertDialog.Builder modeBuilder = new AlertDialog.Builder(globalSearchActivity2, R.style.AlertDialogTheme);
                View modeView = LayoutInflater.from(globalSearchActivity2).inflate(R.layout.dialog_quality_chooser, null);
                modeBuilder.setView(modeView);
                Dialog modeDialog = modeBuilder.create();
                TextView titleView = (TextView) modeView.findViewById(R.id.tvQualityTitle);
                TextView subtitleView = (TextView) modeView.findViewById(R.id.tvQualitySubtitle);
                if (titleView != null) {
                    titleView.setText(globalSearchActivity2.getString(R.string.ui_mode_de_recherche));
                }
                if (subtitleView != null) {
                    subtitleView.setText(globalSearchActivity2.getString(R.string.ui_choisir_le_mode_de_recherche));
                }
                RecyclerView modeList = (RecyclerView) modeView.findViewById(R.id.rvQualityVariants);
                modeList.setLayoutManager(new LinearLayoutManager(globalSearchActivity2));
                // The three modes are listed in this fixed order: title only, description only,
                // then title and description.
                List modes = Arrays.asList(new String[]{globalSearchActivity2.getString(R.string.ui_titre_uniquement), globalSearchActivity2.getString(R.string.ui_description_uniquement), globalSearchActivity2.getString(R.string.ui_titre_et_description)});
                modeList.setAdapter(new MultiTypeAdapter(globalSearchActivity2, modes, modeDialog, 0));
                // Further work on the list is deferred to the show listener, which runs once the
                // dialog is displayed.
                modeDialog.setOnShowListener(new DialogShowListener4(globalSearchActivity2, modeList, 2));
                modeDialog.show();
                return;
        }
    }
}
