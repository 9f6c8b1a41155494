/*
 * Applies a string to a TextView when run; it touches the view, so it must run on the thread that
 * owns it. Modes 1 to 5 hide the view for a null or empty string, and otherwise show it with the
 * text. Mode 2 first shortens a comma-separated list. Mode 0 and every mode above 5 only set the
 * text and leave visibility alone.
 */
package app.epg;

import android.view.View;
import android.widget.TextView;

import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import java.util.regex.Pattern;

public final class TextViewUpdater implements Runnable {
    public final int mode;
    public final TextView view;
    public final String text;

    public TextViewUpdater(TextView view, String text, int mode) {
        this.mode = mode;
        this.view = view;
        this.text = text;
    }

    /**
     * This constructor sets the same fields as the other one, with its first two parameters
     * swapped.
     */
    public TextViewUpdater(String text, TextView view, int mode) {
        this.mode = mode;
        this.text = text;
        this.view = view;
    }

    @Override
    public final void run() {
        TextView v = this.view;
        String text = this.text;
        switch (this.mode) {
            case 0:
                v.setText(text);
                return;
            case 1: {
                String[] keywords = VideoPlayerActivity.subtitleKeywords;
                if (text == null || text.isEmpty()) {
                    v.setVisibility(View.GONE);
                    return;
                } else {
                    v.setText(text);
                    v.setVisibility(View.VISIBLE);
                    return;
                }
            }
            case 2: {
                String[] keywords = VideoPlayerActivity.subtitleKeywords;
                if (text == null || text.isEmpty()) {
                    v.setVisibility(View.GONE);
                } else {
                    // Keeps at most the first three comma-separated entries, trimmed and joined
                    // again with a comma and a space. For example, "AAC, AC3,EAC3 , DTS" shows
                    // "AAC, AC3, EAC3". String.split drops trailing empty parts, so "AAC," shows
                    // just "AAC".
                    String[] audioFlags = text.split(",");
                    StringBuilder sb = new StringBuilder();
                    int maxFlags = Math.min(3, audioFlags.length);
                    for (int i = 0; i < maxFlags; i++) {
                        if (i > 0) {
                            sb.append(", ");
                        }
                        sb.append(audioFlags[i].trim());
                    }
                    v.setText(sb.toString());
                    v.setVisibility(View.VISIBLE);
                }
                return;
            }
            case 3: {
                String[] keywords = VideoPlayerActivity.subtitleKeywords;
                if (text == null || text.isEmpty()) {
                    v.setVisibility(View.GONE);
                    return;
                } else {
                    v.setText(text);
                    v.setVisibility(View.VISIBLE);
                    return;
                }
            }
            case 4: {
                String[] keywords = VideoPlayerActivity.subtitleKeywords;
                if (text == null || text.isEmpty()) {
                    v.setVisibility(View.GONE);
                    return;
                } else {
                    v.setText(text);
                    v.setVisibility(View.VISIBLE);
                    return;
                }
            }
            case 5: {
                String[] keywords = VideoPlayerActivity.subtitleKeywords;
                if (text == null || text.isEmpty()) {
                    v.setVisibility(View.GONE);
                    return;
                } else {
                    v.setText(text);
                    v.setVisibility(View.VISIBLE);
                    return;
                }
            }
            default:
                Pattern pattern = AppIntroActivity.threeDigitCodePattern;
                // A hidden view stays hidden here, because only the text changes.
                v.setText(text);
                return;
        }
    }
}
