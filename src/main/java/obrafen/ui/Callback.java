package obrafen.ui;

/**
 * Called when the PIN dialog is cancelled or dismissed without a valid PIN (the dialog's cancel
 * callback; see GroupEntityCreator.showPinDialog's last argument).
 */
public interface Callback {
    void onCancel();
}
