/*
 * Many alias entry points funnel into a few methods: themedContext for contexts, createBuilder for
 * builders, buildDialog for building, applyStyle for hooking a dialog and applyDialogStyle for its
 * look. buildDialog creates the dialog, then applyStyle records the view focused at that moment in
 * registry and installs a show wrapper and a dismiss wrapper around the caller's listeners.
 * registry is static state shared by every dialog, and a later put for the same dialog replaces
 * its earlier entry.
 */
package obrafen.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import app.context.AppContext;
import app.dialog.AlertBuilder;
import app.dialog.AppDialog;
import app.epg.DialogShowListener4;
import app.epg.DismissCallback;
import com.albevo.wave_iptv.R;

/**
 * Builds and styles the app's dialogs: a themed context and builder, a rounded dark window,
 * focus-styled buttons, and focus handed back to the view that had it once the dialog closes
 * (the dialog's {@link FocusRequest} waits in {@link #registry} until then).
 */
public final class DialogStyler {
    /** Dialogs open now, with the view to refocus when each closes. */
    public static final Map<Dialog, FocusRequest> registry = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Both fields point at the same map object as registry, so a write through any of the three
     * names is seen through the others.
     */
    public static final Map<Dialog, FocusRequest> dialogStyles = registry;
    public static final Map<Dialog, FocusRequest> styleCache = registry;

    /**
     * ARGB values passed straight to GradientDrawable.setColor, for the window and for the normal
     * and focused button backgrounds.
     */
    private static final int WINDOW_COLOR = 0xF0202833;
    private static final int BUTTON_COLOR = 0x33FFFFFF;
    private static final int BUTTON_FOCUSED_COLOR = 0xFF2FA4D9;

    private DialogStyler() {
    }

    // ---------------------------------------------------------------- contexts and builders

    public static AppContext themedContext(Context context) {
        // Every context alias below ends here, so a change to this theme applies to all of them.
        return new AppContext(context, R.style.AlertDialogTheme);
    }

    /**
     * Alias of themedContext with identical behaviour, as are the context methods that follow.
     */
    public static AppContext createStyledContext(Context context) {
        return themedContext(context);
    }

    public static AppContext createThemedContext(Context context) {
        return themedContext(context);
    }

    public static AppContext createThemedDialogContext(Context context) {
        return themedContext(context);
    }

    public static AppContext wrapContext(Context context) {
        return themedContext(context);
    }

    public static AppContext wrap(Context context) {
        return themedContext(context);
    }

    public static AppContext resolveContext(Context context) {
        return themedContext(context);
    }

    public static AlertBuilder createBuilder(Context context) {
        // The builder gets the themed context and the same style id.
        return new AlertBuilder(themedContext(context), R.style.AlertDialogTheme);
    }

    public static AlertBuilder newBuilder(Context context) {
        // Alias of createBuilder, as are the builder methods that follow.
        return createBuilder(context);
    }

    public static AlertBuilder builder(Context context) {
        return createBuilder(context);
    }

    public static AlertBuilder builderFor(Context context) {
        return createBuilder(context);
    }

    public static AlertBuilder selectionBuilder(Context context) {
        return createBuilder(context);
    }

    public static AlertBuilder create(Context context) {
        return createBuilder(context);
    }

    // ---------------------------------------------------------------- dialogs from builders

    /** Creates the builder's dialog, styled, with the given show listener run first when it shows. */
    public static AppDialog buildDialog(AlertBuilder builder, DialogInterface.OnShowListener listener) {
        DialogInterface.OnDismissListener dismiss = builder.params.onDismiss;
        AppDialog dialog = builder.create();
        applyStyle(dialog, listener);
        if (dismiss != null) applyDismissListener(dialog, dismiss);
        return dialog;
    }

    public static AppDialog build(AlertBuilder builder, DialogInterface.OnShowListener listener) {
        // Alias of buildDialog, as are the build methods down to withAlertShowListener.
        return buildDialog(builder, listener);
    }

    public static AppDialog buildStyled(AlertBuilder builder, DialogInterface.OnShowListener listener) {
        return buildDialog(builder, listener);
    }

    public static AppDialog create(AlertBuilder builder, DialogInterface.OnShowListener listener) {
        return buildDialog(builder, listener);
    }

    public static AppDialog createDialog(AlertBuilder builder, DialogInterface.OnShowListener listener) {
        return buildDialog(builder, listener);
    }

    public static AppDialog createStyled(AlertBuilder builder, DialogInterface.OnShowListener listener) {
        return buildDialog(builder, listener);
    }

    public static AppDialog applyStyle(AlertBuilder builder, DialogInterface.OnShowListener listener) {
        return buildDialog(builder, listener);
    }

    public static AppDialog style(AlertBuilder builder, DialogInterface.OnShowListener listener) {
        return buildDialog(builder, listener);
    }

    public static AppDialog styled(AlertBuilder builder, DialogInterface.OnShowListener listener) {
        return buildDialog(builder, listener);
    }

    public static AppDialog styleDialog(AlertBuilder builder, DialogInterface.OnShowListener listener) {
        return buildDialog(builder, listener);
    }

    public static AppDialog styleInputDialog(AlertBuilder builder, DialogInterface.OnShowListener listener) {
        return buildDialog(builder, listener);
    }

    public static AppDialog withShowListener(AlertBuilder builder, DialogInterface.OnShowListener listener) {
        return buildDialog(builder, listener);
    }

    public static AppDialog withAlertShowListener(AlertBuilder builder, DialogInterface.OnShowListener listener) {
        return buildDialog(builder, listener);
    }

    // ---------------------------------------------------------------- styling a dialog

    /**
     * Styles the dialog when it shows (after the given listener) and, when it closes, gives focus
     * back to the view that had it when the dialog was set up.
     */
    public static void applyStyle(Dialog dialog, DialogInterface.OnShowListener listener) {
        // A null dialog returns before anything is recorded or installed.
        if (dialog == null) return;
        // Focus is captured when the dialog is set up, not when it shows. Whatever is focused at
        // this call is what gets refocused when the dialog closes.
        View focused = currentFocus(dialog.getContext());
        // No entry is stored when nothing is focused, or when the context does not lead to an
        // Activity.
        if (focused != null) registry.put(dialog, new FocusRequest(focused));
        applyShowListener(dialog, listener);
        applyDismissListener(dialog, null);
    }

    public static void apply(Dialog dialog, DialogInterface.OnShowListener listener) {
        // Alias of applyStyle(Dialog, ...), as are the methods down to styleTimePicker.
        applyStyle(dialog, listener);
    }

    public static void style(Dialog dialog, DialogInterface.OnShowListener listener) {
        applyStyle(dialog, listener);
    }

    public static void styleDialog(Dialog dialog, DialogInterface.OnShowListener listener) {
        applyStyle(dialog, listener);
    }

    public static void setupDialog(Dialog dialog, DialogInterface.OnShowListener listener) {
        applyStyle(dialog, listener);
    }

    public static void styleTimePicker(Dialog dialog, DialogInterface.OnShowListener listener) {
        applyStyle(dialog, listener);
    }

    /** Runs the listener, then styles the dialog, each time it shows. */
    public static void applyShowListener(Dialog dialog, DialogInterface.OnShowListener listener) {
        // setOnShowListener replaces any earlier show listener, so the caller's listener survives
        // only by being carried inside this wrapper.
        dialog.setOnShowListener(new DialogShowListener4(listener, dialog, 11));
    }

    public static void attachShowListener(Dialog dialog, DialogInterface.OnShowListener listener) {
        applyShowListener(dialog, listener);
    }

    /** Runs the listener when the dialog closes, then gives focus back (see {@link #applyStyle}). */
    public static void applyDismissListener(Dialog dialog, DialogInterface.OnDismissListener listener) {
        // This replaces any dismiss listener already set on the dialog, which is why buildDialog
        // calls it again after applyStyle.
        dialog.setOnDismissListener(new DismissCallback(dialog, listener, 7));
    }

    public static void setDismissListener(Dialog dialog, DialogInterface.OnDismissListener listener) {
        applyDismissListener(dialog, listener);
    }

    public static void setOnDismiss(Dialog dialog, DialogInterface.OnDismissListener listener) {
        applyDismissListener(dialog, listener);
    }

    public static void setOnDismissListener(Dialog dialog, DialogInterface.OnDismissListener listener) {
        applyDismissListener(dialog, listener);
    }

    public static void onDismiss(Dialog dialog, DialogInterface.OnDismissListener listener) {
        applyDismissListener(dialog, listener);
    }

    public static void attachListener(Dialog dialog, DialogInterface.OnDismissListener listener) {
        applyDismissListener(dialog, listener);
    }

    public static void attachDialogListener(Dialog dialog, DialogInterface.OnDismissListener listener) {
        applyDismissListener(dialog, listener);
    }

    public static void setDialogListener(Dialog dialog, DialogInterface.OnDismissListener listener) {
        applyDismissListener(dialog, listener);
    }

    /** Styles a shown dialog: its window and, for an alert, its buttons. variant 0 is the default look. */
    public static void applyDialogStyle(Dialog dialog, int variant) {
        // The window is styled before the buttons, and a null dialog is ignored. variant does not
        // change the result here.
        if (dialog == null) return;
        styleWindow(dialog.getWindow(), dialog.getContext());
        if (dialog instanceof AlertDialog) {
            AlertDialog alert = (AlertDialog) dialog;
            // The buttons are checked in the order positive, negative, neutral. The first visible
            // one becomes the focus candidate.
            int[] ids = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL};
            Button first = null;
            for (int id : ids) {
                Button b = alert.getButton(id);
                if (b != null) {
                    styleButton(b);
                    if (first == null && b.getVisibility() == View.VISIBLE) first = b;
                }
            }
            // The list, when there is one, takes focus; otherwise the first button.
            if (alert.getListView() == null && first != null && alert.getCurrentFocus() == null) first.requestFocus();
        }
    }

    public static void styleDialog(Dialog dialog, int variant) {
        applyDialogStyle(dialog, variant);
    }

    public static void applyIndex(Dialog dialog, int variant) {
        applyDialogStyle(dialog, variant);
    }

    /** A rounded dark background and a dimmed screen behind. */
    public static void styleWindow(Window window, Context context) {
        if (window == null || context == null) return;
        // Converts dp to pixels: at density 2.0 the 16dp corner radius becomes 32px.
        float density = context.getResources().getDisplayMetrics().density;
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(WINDOW_COLOR);
        bg.setCornerRadius(16f * density);
        window.setBackgroundDrawable(bg);
        // Dim amount ranges from 0 (none) to 1 (black), so 0.6 darkens the screen behind most of
        // the way.
        window.setDimAmount(0.6f);
    }

    /** A button with a light background that turns accent-coloured when focused or pressed. */
    public static void styleButton(View button) {
        if (button == null) return;
        float density = button.getResources().getDisplayMetrics().density;
        // A StateListDrawable uses the first state set that matches, in the order added. The empty
        // set matches every state, so it must be added last, or the focused and pressed colours
        // would never show.
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_focused}, rounded(BUTTON_FOCUSED_COLOR, density));
        states.addState(new int[]{android.R.attr.state_pressed}, rounded(BUTTON_FOCUSED_COLOR, density));
        states.addState(new int[0], rounded(BUTTON_COLOR, density));
        button.setBackground(states);
        // Made focusable so that a button can take focus, and therefore show its focused colours,
        // without touch.
        button.setFocusable(true);
        if (button instanceof Button) {
            ((Button) button).setTextColor(new ColorStateList(
                    new int[][]{{android.R.attr.state_focused}, {}},
                    new int[]{Color.WHITE, 0xFFCFD8DC}));
            ((Button) button).setAllCaps(false);
        }
    }

    public static void applyStyle(View button) {
        styleButton(button);
    }

    public static void style(View button) {
        styleButton(button);
    }

    /**
     * Button corners use an 8dp radius, scaled by the same density as the window.
     */
    private static GradientDrawable rounded(int color, float density) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(color);
        d.setCornerRadius(8f * density);
        return d;
    }

    // ---------------------------------------------------------------- focus

    /** Whether the view can take focus back: still shown in a window and focusable. */
    public static boolean canFocus(View view) {
        // isShown is false when the view or any of its ancestors is not visible, so a view inside
        // a hidden parent cannot take focus back.
        return view != null && view.isAttachedToWindow() && view.isShown() && view.isFocusable();
    }

    public static boolean isVisibleView(View view) {
        return view != null && view.isAttachedToWindow() && view.isShown();
    }

    /**
     * Unwraps context wrappers, such as the themed AppContext, until it reaches an Activity. If
     * the chain ends at a non-wrapper, such as an application base context, the result is null; it
     * can also be null when the Activity has no focused view.
     */
    private static View currentFocus(Context context) {
        while (context instanceof ContextWrapper) {
            // Activity is itself a ContextWrapper, so this check must come before unwrapping, or
            // the loop would step past the Activity.
            if (context instanceof Activity) return ((Activity) context).getCurrentFocus();
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
