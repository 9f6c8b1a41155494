package app.epg;

import android.widget.TextView;

/** Reads the text of an input field (app.epg.UrlFocusListener). */
public final class EditTextUtils {
    private EditTextUtils() {
    }

    /** The field's text without surrounding spaces; "" for a missing field or text. */
    public static String textOf(TextView field) {
        if (field == null || field.getText() == null) return "";
        return field.getText().toString().trim();
    }
}
