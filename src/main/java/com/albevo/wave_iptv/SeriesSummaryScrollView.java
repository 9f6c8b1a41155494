/*
 * A text view that keeps each text set on it in plainText and, once laid out, can replace what it
 * shows with five copies of that text.
 */
package com.albevo.wave_iptv;

import androidx.appcompat.widget.AppCompatTextView;

import app.epg.DispatchTask2;

public class SeriesSummaryScrollView extends AppCompatTextView {
    public String plainText;

    @Override
    public final void setText(CharSequence text, BufferType type) {
        // A null text is stored as the empty string.
        plainText = text != null ? text.toString() : "";
        super.setText(text, type);
        post(new DispatchTask2(this, type, 12));
    }

    public static void fillWithText(SeriesSummaryScrollView textView, BufferType bufferType) {
        // getLineCount is 0 before the text has a layout, so nothing happens then.
        if (textView.getLineCount() > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 5; i++) {
                sb.append(textView.plainText);
                sb.append("\n\n");
            }
            // setTextDirect skips the override, so plainText keeps the single copy and no further
            // task is posted. For example, "Abc" is shown as "Abc" plus two newlines, five times.
            textView.setTextDirect(sb, bufferType);
        }
    }

    @Override
    public final void computeScroll() {
        throw null;
    }

    @Override
    public final void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility != VISIBLE) {
            throw null;
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        throw null;
    }

    protected SeriesSummaryScrollView() {
        super(null, null);
    }

    // Appelle directement setText de TextView, sans passer par la surcharge ci-dessus
    private void setTextDirect(CharSequence text, BufferType type) {
        super.setText(text, type);
    }
}
