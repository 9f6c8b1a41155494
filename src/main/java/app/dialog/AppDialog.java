package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

/**
 * The app's alert dialog, built by AlertBuilder. controller.listView is the list of items (set
 * once the dialog is created), or null when the dialog has no list.
 */
public class AppDialog extends AlertDialog {
    public final Controller controller = new Controller();
    /** The same controller, under the name the Kotlin callers use. */
    public final Controller alert = controller;

    public AppDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public AppDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (controller.listView == null) controller.listView = getListView();
    }

    /** The parts of the dialog that callers reach directly. */
    public static final class Controller {
        public ListView listView;
    }
}
