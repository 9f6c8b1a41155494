package obrafen.ui;

/** Told by the QR dialog when a phone has sent an EPG URL. */
public interface OnEpgUrlReceivedListener {
    void onEpgUrlReceived(String url);
}
