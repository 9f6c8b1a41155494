package callbacks;

import android.widget.TextView;

/** Shows a text in a view; posted to the UI thread (AppIntroActivity.updateLoadingMessage, kind 6). */
public final class SetTextTask implements Runnable {
    public final TextView view;
    public final String text;
    public final int kind;

    public SetTextTask(TextView view, String text, int kind) {
        this.view = view;
        this.text = text;
        this.kind = kind;
    }

    @Override
    public void run() {
        view.setText(text);
    }
}
