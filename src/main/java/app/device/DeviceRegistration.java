package app.device;

/**
 * The device identity sent with access-code and profile requests: a stable device id and the
 * device metadata (platform, manufacturer, model, OS and app version).
 */
public final class DeviceRegistration {
    public final Object deviceId;
    public final Object deviceInfo;
    public final int kind;

    public DeviceRegistration(Object deviceId, Object deviceInfo, int kind) {
        this.deviceId = deviceId;
        this.deviceInfo = deviceInfo;
        this.kind = kind;
    }
}
