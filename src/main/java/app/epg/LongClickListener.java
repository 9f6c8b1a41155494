/*
 * Long-click handling for three unrelated targets, with kind deciding how target is cast. Kind 0
 * opens a rename dialog for a channel in a visibility list, gated by a premium check. Kind 1
 * starts playback of the film shown on a details screen, preferring a configured external player.
 * Any other kind forwards to the group list's own long-click handler. Every branch returns true
 * and consumes the long click, except kind 1 when no film is loaded.
 */
package app.epg;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import app.dialog.AlertBuilder;
import app.dialog.DialogClickHandler;
import app.util.AppUtils;
import app.util.UrlValidationUtils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.albevo.wave_iptv.ChannelVisibilityListFragment;
import com.albevo.wave_iptv.FilmDetailsActivity;
import com.albevo.wave_iptv.GroupListFragment;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.VideoPlayerActivity;

import obrafen.ui.DialogStyler;
import app.context.AppContext;

import java.util.Locale;

public final class LongClickListener implements View.OnLongClickListener {
    public final int kind;
    public final Object target;

    @Override
    public final boolean onLongClick(View view) {
        switch (this.kind) {
            case 0:
                ChannelViewHolder4 channelViewHolder = (ChannelViewHolder4) this.target;
                ChannelVisibilityListFragment channelVisibilityListFragment = (ChannelVisibilityListFragment) channelViewHolder.adapter.listener;
                if (channelVisibilityListFragment != null) {
                    int bindingAdapterPosition = channelViewHolder.getBindingAdapterPosition();
                    // The adapter position is checked against the fragment's list, since a holder
                    // being rebound or removed can report -1 or a stale index.
                    if (bindingAdapterPosition >= 0 && bindingAdapterPosition < channelVisibilityListFragment.items.size()) {
                        // Without premium the help is shown instead and no dialog opens.
                        if (!channelVisibilityListFragment.checkPremium()) {
                            channelVisibilityListFragment.showPremiumHelp();
                        } else {
                            ChannelEntry channelEntry = (ChannelEntry) channelVisibilityListFragment.items.get(bindingAdapterPosition);
                            AppContext themedContext = DialogStyler.wrapContext(channelVisibilityListFragment.requireContext());
                            View dialogView = LayoutInflater.from(themedContext).inflate(R.layout.dialog_custom_group_text_input, null);
                            TextInputLayout textInputLayout = (TextInputLayout) dialogView.findViewById(R.id.dialogInputLayout);
                            TextInputEditText textInputEditText = (TextInputEditText) dialogView.findViewById(R.id.dialogInputEditText);
                            if (textInputLayout != null) {
                                textInputLayout.setHint(channelVisibilityListFragment.getString(R.string.custom_groups_dialog_name_hint));
                            }
                            if (textInputEditText != null) {
                                // The current name is prefilled with the cursor placed after its
                                // last character.
                                textInputEditText.setText(channelEntry.displayName);
                                if (textInputEditText.getText() != null) {
                                    textInputEditText.setSelection(textInputEditText.getText().length());
                                }
                            }
                            AlertBuilder dialogBuilder = new AlertBuilder(themedContext);
                            dialogBuilder.setTitle(R.string.dialog_rename_channel);
                            // The positive button gets no click listener here; the field, entry
                            // and position go instead to the RenameShowListener handed to
                            // createDialog.
                            Dialog dialog = DialogStyler.createDialog(dialogBuilder.setView(dialogView)
                                    .setNegativeButton(R.string.text_annuler, new DialogClickHandler(channelVisibilityListFragment, textInputEditText, 2))
                                    .setPositiveButton(R.string.btn_renommer, null),
                                    new RenameShowListener(channelVisibilityListFragment, textInputEditText, channelEntry, bindingAdapterPosition));
                            DialogStyler.setDialogListener(dialog, new InputDialogListener(channelVisibilityListFragment, textInputEditText, 1));
                            dialog.show();
                        }
                    }
                }
                return true;
            case 1:
                FilmDetailsActivity filmDetailsActivity = (FilmDetailsActivity) this.target;
                if (filmDetailsActivity.currentFilm == null) {
                    return false;
                }
                // The intent for the app's own player is built first and kept as the fallback for
                // every launch path below.
                Intent intent = new Intent(filmDetailsActivity, (Class<?>) VideoPlayerActivity.class);
                intent.putExtra("filmId", filmDetailsActivity.currentFilm.id);
                intent.putExtra("filmName", filmDetailsActivity.filmTitle);
                intent.putExtra("videoUrl", filmDetailsActivity.filmSubtitle);
                intent.putExtra("userId", filmDetailsActivity.userId);
                intent.putExtra("playlistId", filmDetailsActivity.playlistId);
                // Credentials map label to server URL, value to username and extra to password.
                LabelledValues credentials = filmDetailsActivity.resolveCredentials();
                if (credentials != null) {
                    intent.putExtra("serverUrl", credentials.label);
                    intent.putExtra("username", credentials.value);
                    intent.putExtra("password", credentials.extra);
                }
                // The genre field serves as the file extension, and mp4 is used when it is null or
                // empty.
                String extension = filmDetailsActivity.currentFilm.genre;
                if (extension == null || extension.isEmpty()) {
                    extension = "mp4";
                }
                LabelledValues urlCredentials = filmDetailsActivity.resolveCredentials();
                String streamUrl = null;
                if (urlCredentials != null) {
                    // With credentials the URL is built from the base with trailing slashes
                    // removed. For example, base B/, user U, password P, film 42 and extension mkv
                    // give B/movie/U/P/42.mkv. An empty base leaves the URL null.
                    String baseUrl = UrlValidationUtils.stripTrailingSlashes(urlCredentials.label);
                    if (!TextUtils.isEmpty(baseUrl)) {
                        int filmId = filmDetailsActivity.currentFilm.id;
                        Locale locale = Locale.US;
                        streamUrl = new StringBuilder(baseUrl).append("/movie/").append(urlCredentials.value).append("/")
                                .append(urlCredentials.extra).append("/").append(filmId).append(".").append(extension)
                                .toString();
                    }
                } else {
                    // Without credentials the subtitle field is used as the URL if it is not
                    // blank.
                    String fallbackUrl = filmDetailsActivity.filmSubtitle;
                    if (fallbackUrl != null && !fallbackUrl.trim().isEmpty()) {
                        streamUrl = filmDetailsActivity.filmSubtitle;
                    }
                }
                if (streamUrl == null) {
                    streamUrl = "";
                }
                // An external player is tried only when one is saved in preferences and the URL is
                // non-empty; otherwise the built intent is used directly.
                ComponentName playerComponent = AppUtils.loadComponentName(filmDetailsActivity, "pref_external_player_package", "pref_external_player_activity");
                if (playerComponent != null && !TextUtils.isEmpty(streamUrl)) {
                    boolean launched = false;
                    try {
                        launched = AppUtils.launchVideo(filmDetailsActivity, playerComponent, Uri.parse(streamUrl), "video/*");
                    } catch (Exception ignored) {
                    }
                    // A false result or any exception clears the saved player, shows a toast and
                    // falls back to the intent built above, so the missing player is not tried
                    // again.
                    if (!launched) {
                        AppUtils.removePrefs(filmDetailsActivity, "pref_external_player_package", "pref_external_player_activity");
                        AppUtils.makeCustomToast(filmDetailsActivity, filmDetailsActivity.getString(R.string.toast_external_player_unavailable), 0).show();
                        AppUtils.openExternalPlayer(filmDetailsActivity, intent, streamUrl);
                    }
                    return true;
                }
                AppUtils.openExternalPlayer(filmDetailsActivity, intent, streamUrl);
                return true;
            default:
                GroupViewHolder4 groupViewHolder = (GroupViewHolder4) this.target;
                int groupPosition = groupViewHolder.getBindingAdapterPosition();
                // -1 is RecyclerView.NO_POSITION, reported by a holder no longer bound; the click
                // is still consumed.
                if (groupPosition != -1) {
                    GroupListFragment.handleLongClick((GroupListFragment) groupViewHolder.adapter.data, groupPosition);
                }
                return true;
        }
    }

    public LongClickListener(Object obj, int kind) {
        this.kind = kind;
        this.target = obj;
    }
}
