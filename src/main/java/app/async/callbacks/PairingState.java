package app.async.callbacks;

import app.content.CloudSyncFailure;

/**
 * State of confirming a pairing code typed on this device: kind 1 idle, 2 loading, 3 success
 * (result holds the callable's answer), 4 error (error set).
 */
public final class PairingState {
    public final int kind;
    public final Object result;
    public final CloudSyncFailure error;

    public PairingState(int kind, Object result, CloudSyncFailure error) {
        this.kind = kind;
        this.result = result;
        this.error = error;
    }

    @Override
    public String toString() {
        return "PairingState(kind=" + kind + ", result=" + result + ", error=" + error + ")";
    }
}
