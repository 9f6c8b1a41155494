/*
 * Adjusts dialogs when they appear, chosen by kind. Kind 0 sizes and pads the window of the shown
 * appcompat AlertDialog. Kind 1 makes the list of the AlertDialog stored as owner focusable and
 * focuses it. Any other kind moves focus to a Switch stored as owner. Kind 0 works on the dialog
 * argument, while the other kinds work on owner, which must match that kind's cast.
 */
package app.epg;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Switch;


import com.albevo.wave_iptv.PlaylistSettingsFragment;
import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

public final class DialogShowListener3 implements DialogInterface.OnShowListener
{
    public final int kind;
    public final Object owner;

    public DialogShowListener3(Object owner, int kind)
    {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onShow(DialogInterface dialog)
    {
        final Object owner = this.owner;
        switch (kind)
        {
            case 0:
            {
                PlaylistSettingsFragment fragment = (PlaylistSettingsFragment) owner;
                // Other DialogInterface types are left as they are.
                if (dialog instanceof androidx.appcompat.app.AlertDialog)
                {
                    androidx.appcompat.app.AlertDialog payload = (androidx.appcompat.app.AlertDialog) dialog;
                    if (payload.getWindow() != null)
                    {
                        Context context = payload.getContext();
                        float density = context.getResources().getDisplayMetrics().density;
                        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
                        int inset = PlaylistSettingsFragment.dpToPx(context, 6);
                        int preferredWidth = PlaylistSettingsFragment.dpToPx(context, 560);
                        // The width is the preferred 560dp, capped at the screen width minus a 6dp
                        // inset on each side. If dpToPx gives 12 for the inset and 1120 for the
                        // preferred width on a 1080px screen, the available width is 1080 - 24 =
                        // 1056 and the window gets min(1120, 1056) = 1056px.
                        int availableWidth = screenWidth - inset * 2;
                        // Skips resizing when the screen is no wider than both insets, which would
                        // otherwise give a zero or negative width.
                        if (availableWidth > 0)
                        {
                            int dialogWidth = Math.min(preferredWidth, availableWidth);
                            // -2 is WRAP_CONTENT, so the height follows the content.
                            payload.getWindow().setLayout(dialogWidth, -2);
                        }
                        View decorView = payload.getWindow().getDecorView();
                        if (decorView != null)
                        {
                            int horizontalPadding = PlaylistSettingsFragment.dpToPx(context, 6);
                            // The vertical paddings are computed from density and rounded. At
                            // density 2.625, 12dp becomes round(31.5) = 32px and 16dp becomes
                            // 42px.
                            int verticalPadding = Math.round(density * 12.0F);
                            int bottomPadding = Math.round(density * 16.0F);
                            decorView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, bottomPadding);
                        }
                    }
                }
                break;
            }
            case 1:
            {
                String[] forcedKeywords = VideoPlayerActivity.FORCED_SUBTITLE_KEYWORDS;
                androidx.appcompat.app.AlertDialog appDialog = (androidx.appcompat.app.AlertDialog) owner;
                android.widget.ListView listView = appDialog.getListView();
                if (listView != null)
                {
                    // With items allowed to focus and focus allowed in touch mode, requestFocus
                    // can place focus on the list and on views inside its rows.
                    listView.setItemsCanFocus(true);
                    listView.setFocusable(true);
                    listView.setFocusableInTouchMode(true);
                    listView.requestFocus();
                }
                break;
            }
            default:
            {
                int[] tvValues = VideoPlayerActivity_TV.PRESET_VALUES;
                // In the default branch, owner must be a Switch.
                Switch toggle = (Switch) owner;
                toggle.requestFocus();
                break;
            }
        }
    }
}
