/*
 * Click handling for the playlist-loading screen. Kind 0 and the default kind ask for stop
 * confirmation while a load task exists. Kind 1 is the connect action: on page 0 it only
 * regenerates the QR code. On other pages it cancels any running load and resolves the owning
 * user. It then builds the url, name, type and credentials from the current page: page 1 from
 * separate server, user and password fields, page 2 from a pasted URL. Finally it calls
 * startLoading. A validation error or the ambiguous-URL dialog returns before any load starts.
 */
package app.epg;

import android.util.Log;
import android.view.View;

import app.xtream.LoginResult;
import app.dialog.DialogClickHandler;
import app.util.AppUtils;
import app.util.XtreamUrls;

import com.albevo.wave_iptv.DirectUrlFragment;
import com.albevo.wave_iptv.IdFragment;
import com.albevo.wave_iptv.M3ULoadingActivity;
import com.albevo.wave_iptv.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class M3UClickListener implements View.OnClickListener
{

    public final int kind;
    public final M3ULoadingActivity activity;

    public M3UClickListener(M3ULoadingActivity activity, int kind)
    {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v)
    {
        final M3ULoadingActivity host = activity;
        switch (kind)
        {
            case 0:
                // Without a running task there is nothing to stop, so the click does nothing.
                if (host.loadTask != null)
                {
                    host.showStopConfirmation();
                }
                break;
            case 1:
                if (host.viewPager.getCurrentItem() == 0)
                {
                    if (host.qrConnectionFragment != null)
                    {
                        host.qrConnectionFragment.generateQrCode();
                    }
                    // From page 0 this button never starts a load.
                    return;
                }
                if (host.loadTask != null)
                {
                    // The old task is flagged cancelled and dropped before any validation. So even
                    // a click that then fails validation has already stopped the previous load.
                    host.loadTask.cancelled = true;
                    host.loadTask = null;
                }
                // These defaults hold unless the current page replaces them: a new-playlist name,
                // the M3U type, an empty url and a null id.
                String playlistName = host.getString(R.string.text_nouvelle_playlist);
                String type = host.getString(R.string.text_m3u_type);
                String valueId = null;
                String url = "";
                long userId = host.userId;
                // -1 means no new profile was given, so the session's current user is used. If
                // that is also -1, the value is passed on unchanged.
                if (userId == -1L)
                {
                    userId = host.session.getCurrentUserId();
                }
                // This only logs a warning; loading still goes ahead with userId -1.
                if (userId == -1L && host.viewPager.getCurrentItem() != 0)
                {
                    Log.w("FadeMove", "Aucun utilisateur (ni nouveau profil, ni session active) pour associer la playlist. LoadM3UTask cr\u00e9era un user par d\u00e9faut.");
                }
                String username = null;
                String password = null;
                if (host.viewPager.getCurrentItem() == 1)
                {
                    IdFragment idFragment = host.idFragment;
                    // If the page's fragment does not exist yet, the click is ignored.
                    if (idFragment == null) {
                        return;
                    }
                    // Missing fields become empty strings, and fromCredentials then decides
                    // whether they are valid.
                    String server = idFragment.urlEditText != null ? AppHelpers.getTrimmedText(idFragment.urlEditText) : "";
                    String user = idFragment.usernameEditText != null ? AppHelpers.getTrimmedText(idFragment.usernameEditText) : "";
                    String pass = idFragment.passwordEditText != null ? AppHelpers.getTrimmedText(idFragment.passwordEditText) : "";
                    LoginResult parsed = XtreamUrls.fromCredentials(server, user, pass);
                    // An invalid result shows its error and stops. Otherwise the url is rebuilt
                    // from the parsed parts by toUrl, and the name and type switch to the ID form.
                    if (!parsed.valid)
                    {
                        host.showValidationError((String) parsed.error);
                        return;
                    }
                    valueId = (String) parsed.displayId;
                    username = (String) parsed.username;
                    password = (String) parsed.password;
                    url = parsed.toUrl();
                    type = host.getString(R.string.text_id_type);
                    playlistName = host.getString(R.string.text_id_prefix, valueId);
                }
                else if (host.viewPager.getCurrentItem() == 2)
                {
                    DirectUrlFragment directFragment = host.directUrlFragment;
                    if (directFragment == null) {
                        return;
                    }
                    url = directFragment.urlInput != null ? AppHelpers.getTrimmedText(directFragment.urlInput) : "";
                    // An empty field shows a prompt to enter a URL and nothing loads.
                    if (url.isEmpty())
                    {
                        host.showValidationError(host.getString(R.string.toast_veuillez_saisir_une_url));
                        return;
                    }
                    // A URL recognized as Xtream is parsed and loaded as the ID type, just like
                    // the credential page.
                    boolean isId = XtreamUrls.isXtreamUrl(url);
                    if (isId)
                    {
                        LoginResult parsed = XtreamUrls.parseUrl(url);
                        if (!parsed.valid)
                        {
                            host.showValidationError((String) parsed.error);
                            return;
                        }
                        valueId = (String) parsed.displayId;
                        username = (String) parsed.username;
                        password = (String) parsed.password;
                        url = parsed.toUrl();
                        type = host.getString(R.string.text_id_type);
                        playlistName = host.getString(R.string.text_id_prefix, valueId);
                    }
                    // For an unrecognized URL, portPattern's first group is checked as a port in
                    // the range 1 to 65535. A group of "8080" sets the flag, while "0" or "70000"
                    // leaves it false.
                    if (!isId)
                    {
                        Pattern testPort;
                        Matcher matcher;
                        int port;
                        boolean looksLikeIdServer = false;
                        testPort = XtreamUrls.portPattern;
                        matcher = testPort.matcher(url);
                        boolean portFound = matcher.find();
                        if (portFound)
                        {
                            try
                            {
                                // A number too large for an int, such as "99999999999", throws
                                // here and counts as no port.
                                port = Integer.parseInt(matcher.group(1));
                                if (port >= 1 && port <= 65535)
                                {
                                    looksLikeIdServer = true;
                                }
                            }
                            catch (NumberFormatException e)
                            {
                                looksLikeIdServer = false;
                            }
                        }
                        // A URL without a valid port and with no Xtream path is loaded directly as M3U
                        if (!looksLikeIdServer && !url.contains("/c/") && !url.contains("/player_api.php"))
                        {
                            try
                            {
                                // A malformed URL throws DetailedException, whose message is
                                // shown, and nothing loads. On success, a warning toast is shown
                                // and the playlist name is taken from the url.
                                host.checkUrlFormat(url);
                                AppUtils.makeCustomToast(host, host.getString(R.string.toast_attention_le_parsing_m3u_direct_nest_pas_encore_pl), 1).show();
                                playlistName = host.extractPlaylistName(url);
                            }
                            catch (DetailedException validationError)
                            {
                                host.showValidationError(validationError.message);
                                return;
                            }
                        }
                        else
                        {
                            // A URL with a valid port or an Xtream path asks the user whether
                            // it is an Xtream server; the choice is handled in the dialog
                            // callbacks, so loading stops here.
                            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(host);
                            builder.setTitle(host.getString(R.string.dialog_url_potentiellement_id));
                            builder.setMessage(host.getString(R.string.dialog_cette_url_semble_etre_un_serveur_id_codes));
                            builder.setPositiveButton(host.getString(R.string.btn_oui), new DialogClickHandler(host, url, 9));
                            // The negative button receives the url, name and userId, so the M3U
                            // path can continue from the dialog without this listener.
                            builder.setNegativeButton(host.getString(R.string.dialog_non_continuer_en_m3u), new ImportFallbackListener(host, url, playlistName, userId));
                            builder.show();
                            return;
                        }
                    }
                }
                else
                {
                    // Pages other than 0, 1 and 2 only show a toast asking the user to use the URL
                    // or ID tab.
                    AppUtils.makeCustomToast(host, host.getString(R.string.toast_veuillez_utiliser_longlet_url_ou_id), 0).show();
                    return;
                }
                // This is reached from page 1, from a recognized Xtream URL, or from a plain URL
                // that passed the format check. For a plain M3U URL, username, password and id
                // stay null.
                host.startLoading(url, playlistName, type, valueId, username, password, userId);
                break;
            default:
                if (host.loadTask != null)
                {
                    host.showStopConfirmation();
                }
                break;
        }
    }
}
