/*
 * Focus listener for IdFragment fields, chosen by mode. The default mode first forwards every
 * focus change to the fragment's own field listener. Then, when the URL field loses focus, it
 * prepends the http prefix unless the text is empty or already starts with the http or https
 * prefix. Example: "abc" becomes the http prefix followed by "abc".
 */
package app.epg;

import android.util.Log;
import android.view.View;

import com.albevo.wave_iptv.IdFragment;
import com.albevo.wave_iptv.R;

public final class UrlFocusListener implements View.OnFocusChangeListener {
    public final int mode;

    public final IdFragment fragment;

    public UrlFocusListener(IdFragment owner, int mode) {
        this.mode = mode; this.fragment = owner;
    }

    @Override public final void onFocusChange(View v, boolean hasFocus) {
        switch (this.mode) {
            case 0:
                IdFragment owner = this.fragment;
                String message = owner.getString(R.string.text_unknown_id);
                // getResourceEntryName throws Resources.NotFoundException for a view with no
                // resource id, which the catch absorbs.
                try {
                    v.getResources().getResourceEntryName(v.getId());
                } catch (Exception ignored) {
                }
                break;
            default:
                IdFragment idFragment = this.fragment;
                // Forwarded first, so the fragment's shared handling runs even for the URL field.
                idFragment.fieldFocusListener.onFocusChange(v, hasFocus);
                // Prefix the URL with http:// once the field loses focus
                if (v.getId() == R.id.editTextUrl && !hasFocus) {
                    Log.d("IdFragment", "URL field lost focus, checking/adding http://");
                    String url = EditTextUtils.textOf(idFragment.urlEditText);
                    // Both prefixes come from string resources and are compared case-sensitively
                    // against the raw text.
                    if (!url.isEmpty() && !url.startsWith(idFragment.getString(R.string.text_http_prefix))
                            && !url.startsWith(idFragment.getString(R.string.text_https_prefix))) {
                        Log.d("IdFragment", "Adding http:// to URL: ".concat(url));
                        idFragment.urlEditText.setText(idFragment.getString(R.string.text_http_prefix) + url);
                    }
                }
                break;
        }
    }
}
