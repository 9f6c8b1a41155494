/*
 * Holds one control panel's shared state: fixed references to its RemoteAction, title and
 * container, plus a mutable anchor view and a visibility flag that starts false. Views are kept
 * per ColorButton in an EnumMap.
 */
package app.epg;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.remote.ColorButton;
import app.remote.RemoteAction;

import java.util.EnumMap;

public final class PlayerControlHolder {
    public final RemoteAction controller;
    public final TextView titleView;
    public View anchorView;
    public final LinearLayout container;
    public boolean visible = false;
    public final EnumMap<ColorButton, View> stateMap = new EnumMap<>(ColorButton.class);

    public PlayerControlHolder(RemoteAction controller, TextView titleView, LinearLayout container) {
        this.controller = controller;
        this.titleView = titleView;
        this.container = container;
    }
}
