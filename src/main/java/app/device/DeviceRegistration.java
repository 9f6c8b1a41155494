package app.device;

import java.util.Map;

/**
 * The device identity sent with access-code and profile requests: a stable device id and the
 * device metadata (platform, manufacturer, model, OS and app version).
 */
public final class DeviceRegistration {
    public final String deviceId;
    public final Map<String, Object> deviceInfo;
    public final int kind;

    public DeviceRegistration(String deviceId, Map<String, Object> deviceInfo, int kind) {
        this.deviceId = deviceId;
        this.deviceInfo = deviceInfo;
        this.kind = kind;
    }
}
