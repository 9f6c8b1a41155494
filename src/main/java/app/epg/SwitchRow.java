package app.epg;

import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;

/**
 * One source row of the EPG assignment editor: the source id (expiresAt), whether the source is
 * enabled (status; rows of disabled sources stay read-only), the input of the source's channel
 * id and the switch that locks the link.
 */
public final class SwitchRow {
    public final long expiresAt;
    public final boolean status;
    public final EditText tokenInput;
    public final SwitchCompat sourceSwitch;

    public SwitchRow(long expiresAt, boolean status, EditText tokenInput, SwitchCompat sourceSwitch) {
        this.expiresAt = expiresAt;
        this.status = status;
        this.tokenInput = tokenInput;
        this.sourceSwitch = sourceSwitch;
    }
}
