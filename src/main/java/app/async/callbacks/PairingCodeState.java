package app.async.callbacks;

import app.content.CloudSyncFailure;

import app.content.PairingCode;

/**
 * State of creating a pairing code on this device: kind 1 idle, 2 loading, 3 success (code set),
 * 4 error (error set).
 */
public final class PairingCodeState {
    public final int kind;
    public final PairingCode code;
    public final CloudSyncFailure error;

    public PairingCodeState(int kind, PairingCode code, CloudSyncFailure error) {
        this.kind = kind;
        this.code = code;
        this.error = error;
    }

    public static PairingCodeState fromError(CloudSyncFailure error) {
        return new PairingCodeState(4, null, error);
    }

    @Override
    public String toString() {
        return "PairingCodeState(kind=" + kind + ", code=" + code + ", error=" + error + ")";
    }
}
