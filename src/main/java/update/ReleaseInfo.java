package update;

/** The latest app release found on the release page: its version label and the APK to download. */
public final class ReleaseInfo {
    public final String version;
    public final String apkUrl;

    public ReleaseInfo(String version, String apkUrl) {
        this.version = version;
        this.apkUrl = apkUrl;
    }
}
