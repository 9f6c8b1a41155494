/*
 * Collects dialog settings through chained setters into one Params object and turns them into an
 * AppDialog in create(), which copies each set field onto a new dialog. Several setters are
 * aliases that forward to another setter. Resource-id setters resolve text through text(), where
 * id 0 means unset. A list set through setItems, setAdapter, setSingleChoiceItems or
 * setMultiChoiceItems is built as a ListView with its own click handling and replaces any custom
 * view. show() is create() followed by showing the dialog.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Builds an AppDialog the way AlertDialog.Builder builds an AlertDialog; the settings are kept
 * in params until create().
 */
public class AlertBuilder {
    public final Context context;
    public final int themeResId;
    /**
     * The same Params object is read by create() and later by the list click handler of each
     * dialog made from it, so changes made after create() can still reach that handler.
     */
    public final Params params = new Params();

    public AlertBuilder(Context context) {
        this(context, 0);
    }

    public AlertBuilder(Context context, int themeResId) {
        this.context = context;
        this.themeResId = themeResId;
    }

    /** The settings of the dialog to build. */
    public static final class Params {
        public CharSequence title;
        /**
         * When set, customTitle is used instead of title.
         */
        public View customTitle;
        public CharSequence message;
        public View view;
        public Drawable icon;
        /**
         * Used only when icon is null; 0 means no icon.
         */
        public int iconId;
        public boolean cancelable = true;
        public CharSequence positiveText, negativeText, neutralText;
        public DialogInterface.OnClickListener positiveListener, negativeListener, neutralListener;
        public ListAdapter adapter;
        /**
         * The index to check in a single-choice list; -1 checks none.
         */
        public int checkedItem = -1;
        public boolean singleChoice;
        public DialogInterface.OnClickListener itemListener;
        public DialogInterface.OnCancelListener onCancel;
        public DialogInterface.OnDismissListener onDismiss;
        public DialogInterface.OnKeyListener onKey;
        /**
         * When non-null, the list is multi-choice whatever singleChoice says, and the array is
         * updated in place as items are clicked.
         */
        public boolean[] checkedItems;
        public DialogInterface.OnMultiChoiceClickListener multiChoiceListener;
    }

    public Context getContext() {
        return context;
    }

    private CharSequence text(int resId) {
        // Id 0 gives null, which create() treats as unset: setPositiveButton(0, listener) adds no
        // positive button.
        return resId != 0 ? context.getText(resId) : null;
    }

    public AlertBuilder setTitle(CharSequence title) {
        params.title = title;
        return this;
    }

    public AlertBuilder setTitle(int resId) {
        return setTitle(text(resId));
    }

    /**
     * From here to setItemsArray, these are aliases that only forward to the main setters.
     */
    public AlertBuilder setTitleRes(int resId) {
        return setTitle(resId);
    }

    public AlertBuilder setMessageRes(int resId) {
        return setMessage(resId);
    }

    public AlertBuilder setContentView(View view) {
        return setView(view);
    }

    public AlertBuilder setPositiveAction(int resId, DialogInterface.OnClickListener listener) {
        return setPositiveButton(resId, listener);
    }

    public AlertBuilder setNegativeAction(int resId, DialogInterface.OnClickListener listener) {
        return setNegativeButton(resId, listener);
    }

    public AlertBuilder setItemsArray(CharSequence[] items, DialogInterface.OnClickListener listener) {
        return setItems(items, listener);
    }

    public AlertBuilder setCustomTitle(View view) {
        params.customTitle = view;
        return this;
    }

    public AlertBuilder setMessage(CharSequence message) {
        params.message = message;
        return this;
    }

    public AlertBuilder setMessage(int resId) {
        return setMessage(text(resId));
    }

    public AlertBuilder setIcon(int resId) {
        params.iconId = resId;
        return this;
    }

    public AlertBuilder setIcon(Drawable icon) {
        params.icon = icon;
        return this;
    }

    public AlertBuilder setView(View view) {
        params.view = view;
        return this;
    }

    public AlertBuilder setCancelable(boolean cancelable) {
        params.cancelable = cancelable;
        return this;
    }

    /**
     * cancelable and setCancelListener only forward to the main setters.
     */
    public AlertBuilder cancelable(boolean cancelable) {
        return setCancelable(cancelable);
    }

    public AlertBuilder setCancelListener(DialogInterface.OnCancelListener listener) {
        return setOnCancelListener(listener);
    }

    public AlertBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        params.positiveText = text;
        params.positiveListener = listener;
        return this;
    }

    public AlertBuilder setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
        return setPositiveButton(text(resId), listener);
    }

    public AlertBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        params.negativeText = text;
        params.negativeListener = listener;
        return this;
    }

    public AlertBuilder setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
        return setNegativeButton(text(resId), listener);
    }

    public AlertBuilder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
        params.neutralText = text;
        params.neutralListener = listener;
        return this;
    }

    public AlertBuilder setNeutralButton(int resId, DialogInterface.OnClickListener listener) {
        return setNeutralButton(text(resId), listener);
    }

    /** A plain list; a click reports the index and closes the dialog. */
    public AlertBuilder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
        params.adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items);
        params.singleChoice = false;
        params.itemListener = listener;
        return this;
    }

    /**
     * Like setItems but with any adapter; a click still closes the dialog.
     */
    public AlertBuilder setAdapter(ListAdapter adapter, DialogInterface.OnClickListener listener) {
        params.adapter = adapter;
        params.singleChoice = false;
        params.itemListener = listener;
        return this;
    }

    /** A single-choice list with checkedItem checked; a click reports the index. */
    public AlertBuilder setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
        params.adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, items);
        params.singleChoice = true;
        params.checkedItem = checkedItem;
        params.itemListener = listener;
        return this;
    }

    public AlertBuilder setChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
        return setSingleChoiceItems(items, checkedItem, listener);
    }

    public AlertBuilder setOnCancelListener(DialogInterface.OnCancelListener listener) {
        params.onCancel = listener;
        return this;
    }

    public AlertBuilder setOnDismissListener(DialogInterface.OnDismissListener listener) {
        params.onDismiss = listener;
        return this;
    }

    public AlertBuilder setOnKeyListener(DialogInterface.OnKeyListener listener) {
        params.onKey = listener;
        return this;
    }

    public AppDialog create() {
        // Each call builds a new dialog from the current params, so one builder can create several
        // dialogs.
        final AppDialog dialog = new AppDialog(context, themeResId);
        final Params p = params;
        if (p.customTitle != null) dialog.setCustomTitle(p.customTitle);
        else if (p.title != null) dialog.setTitle(p.title);
        if (p.message != null) dialog.setMessage(p.message);
        if (p.icon != null) dialog.setIcon(p.icon);
        else if (p.iconId != 0) dialog.setIcon(p.iconId);
        // A button is added only when its text is set; its listener may be null.
        if (p.positiveText != null) dialog.setButton(DialogInterface.BUTTON_POSITIVE, p.positiveText, p.positiveListener);
        if (p.negativeText != null) dialog.setButton(DialogInterface.BUTTON_NEGATIVE, p.negativeText, p.negativeListener);
        if (p.neutralText != null) dialog.setButton(DialogInterface.BUTTON_NEUTRAL, p.neutralText, p.neutralListener);
        // A list takes priority over a custom view, so when both are set the view is dropped.
        if (p.adapter != null) {
            ListView list = new ListView(context);
            list.setAdapter(p.adapter);
            // Rows are not focusable children, so row clicks reach the list's item click listener.
            list.setItemsCanFocus(false);
            // checkedItems is checked first, so after setMultiChoiceItems the list is multi-choice
            // even if singleChoice is still set.
            if (p.checkedItems != null) {
                list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                for (int i = 0; i < p.checkedItems.length; i++) list.setItemChecked(i, p.checkedItems[i]);
            } else if (p.singleChoice) {
                list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                // A negative checkedItem, such as the default -1, leaves every row unchecked;
                // otherwise that row is checked and scrolled to.
                if (p.checkedItem >= 0) {
                    list.setItemChecked(p.checkedItem, true);
                    list.setSelection(p.checkedItem);
                }
            }
            list.setOnItemClickListener((AdapterView<?> parent, View v, int position, long id) -> {
                if (p.checkedItems != null) {
                    // In multi-choice mode the list has already toggled the row, so its checked
                    // state is the new value. That value is copied into the array only within the
                    // array's length, and the dialog stays open.
                    boolean checked = list.isItemChecked(position);
                    if (position < p.checkedItems.length) p.checkedItems[position] = checked;
                    if (p.multiChoiceListener != null) p.multiChoiceListener.onClick(dialog, position, checked);
                    return;
                }
                if (p.itemListener != null) p.itemListener.onClick(dialog, position);
                // Plain lists close after the listener runs, while single-choice lists stay open.
                if (!p.singleChoice) dialog.dismiss();
            });
            // The list is stored on the dialog's controller as well as being set as the dialog's
            // view.
            dialog.controller.listView = list;
            dialog.setView(list);
        } else if (p.view != null) {
            dialog.setView(p.view);
        }
        // This is applied to every dialog, so the default of true holds unless
        // setCancelable(false) was called.
        dialog.setCancelable(p.cancelable);
        if (p.onCancel != null) dialog.setOnCancelListener(p.onCancel);
        if (p.onDismiss != null) dialog.setOnDismissListener(p.onDismiss);
        if (p.onKey != null) dialog.setOnKeyListener(p.onKey);
        return dialog;
    }

    public AppDialog show() {
        AppDialog dialog = create();
        dialog.show();
        return dialog;
    }

    public AppDialog showDialog() {
        return show();
    }

    /** Same as {@link #setTitle(CharSequence)}. */
    public AlertBuilder title(String title) {
        return setTitle(title);
    }

    /** Same as {@link #setPositiveButton(CharSequence, DialogInterface.OnClickListener)}. */
    public AlertBuilder positiveButton(String text, DialogInterface.OnClickListener listener) {
        return setPositiveButton(text, listener);
    }

    /** A list of check boxes: [checkedItems] gives and receives each item's state; the dialog stays open on a click. */
    public AlertBuilder setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems,
                                            DialogInterface.OnMultiChoiceClickListener listener) {
        params.adapter = new android.widget.ArrayAdapter<>(context, android.R.layout.simple_list_item_multiple_choice, items);
        // With checkedItems null, a new all-false array of the item count is made and then filled
        // as items are clicked. An array that is passed in is filled in place, so the caller sees
        // the final choices in it.
        params.checkedItems = checkedItems != null ? checkedItems : new boolean[items.length];
        params.multiChoiceListener = listener;
        return this;
    }
}
