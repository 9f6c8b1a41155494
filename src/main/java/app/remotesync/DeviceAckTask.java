/*
 * Reports the outcome of a remote activation job back to the server. call() normalizes the MAC
 * address and builds a JSON payload with the job id, the MAC, a success or failed result and an
 * optional cleaned message. It posts the payload through RemoteActivationRepo.callFunction,
 * ignores the reply and returns null.
 */
package app.remotesync;

import android.text.TextUtils;

import java.io.IOException;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppUtils;

public final class DeviceAckTask implements Callable {
    public final RemoteActivationRepo repo;
    public final boolean success;
    public final String jobId;
    public final String macAddress;
    public final String message;

    public DeviceAckTask(RemoteActivationRepo repo, String macAddress, String jobId, boolean success, String message) {
        this.repo = repo;
        this.macAddress = macAddress;
        this.jobId = jobId;
        this.success = success;
        this.message = message;
    }

    @Override
    public final Object call() throws IOException, JSONException {
        // An address that normalizes to null or empty stops the task with IllegalArgumentException
        // before anything is sent.
        String normalizedMac = AppUtils.normalizeMacAddress(this.macAddress);
        if (TextUtils.isEmpty(normalizedMac)) {
            throw new IllegalArgumentException("Invalid MAC address format");
        }
        JSONObject payload = new JSONObject();
        payload.put("jobId", this.jobId);
        payload.put("macAddress", normalizedMac);
        payload.put("result", this.success ? "success" : "failed");
        // Keep the message on one line and at most 220 characters
        String trimmedMessage = this.message.replace('\n', ' ').replace('\r', ' ').trim();
        if (trimmedMessage.length() > 220) {
            trimmedMessage = trimmedMessage.substring(0, 220);
        }
        // A message that is empty or whitespace only is left out of the payload, not sent as an
        // empty string.
        if (!TextUtils.isEmpty(trimmedMessage)) {
            payload.put("message", trimmedMessage);
        }
        // A non-2xx reply reaches the caller as an IOException thrown from call(), and a malformed
        // reply as a JSONException.
        RemoteActivationRepo.callFunction("deviceAckActivationJob", payload);
        return null;
    }
}
