package app.epg;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.VideoPlayerActivity;

import java.util.ArrayList;

/**
 * Listener de dialog du lecteur. Deux modes :
 * <ul>
 *   <li>0 : sauvegarde la langue OpenSubtitles préférée choisie, puis relance
 *       la recherche si OpenSubtitles est actif.</li>
 *   <li>autre : exécute l'action associée au {@link RowItem} sélectionné
 *       via {@link VideoPlayerActivity#handleSubtitleAction}.</li>
 * </ul>
 */
public final class TrackSelectionListener implements DialogInterface.OnClickListener {

    /** 0 = langue OpenSubtitles préférée, autre valeur = action sur un {@link RowItem}. */
    public final int mode;
    /** Activité player propriétaire. */
    public final VideoPlayerActivity activity;
    /** Langues (mode 0) ou actions (autre mode). */
    public final ArrayList choices;

    /**
     * Crée un listener pour le dialog de sélection.
     *
     * @param activity l'activité player
     * @param choices liste de langues ou d'actions selon le mode
     * @param mode 0 = langue OpenSubtitles, autre valeur = action
     */
    public TrackSelectionListener(VideoPlayerActivity activity, ArrayList choices, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.choices = choices;
    }

    @Override public final void onClick(DialogInterface dialogInterface, int position) {
        ArrayList choices = this.choices;
        VideoPlayerActivity activity = this.activity;
        switch (mode) {
            case 0:
                String language = null;
                try {
                    // A position past the end leaves language null, which removes the saved
                    // preference.
                    if (choices.size() > position) {
                        language = (String) choices.get(position);
                    }
                    SharedPreferences.Editor editor = activity.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit();
                    if (TextUtils.isEmpty(language)) {
                        editor.remove("open_subtitles_pref_lang");
                    } else {
                        editor.putString("open_subtitles_pref_lang", language);
                    }

                    editor.apply();
                } catch (Exception e) {
                }

                if (activity.isOpenSubtitlesEnabled()) {
                    // The previous selection is cleared before a new search in the chosen
                    // language.
                    activity.selectedSubtitleId = null;
                    activity.subtitleConfig = null;
                    AppHelpers.showPlayerToast(activity, R.string.opensubtitles_searching, activity, 0);
                    activity.searchSubtitles(activity.selectedSubtitleLabel, true);
                }
                break;
            default:
                // Unlike mode 0, this index is not checked against the list size.
                activity.handleSubtitleAction((RowItem) choices.get(position));
                break;
        }
    }
}
