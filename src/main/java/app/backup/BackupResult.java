package app.backup;

import java.io.File;

/** A backup that was written: its file. */
public final class BackupResult {
    public final File file;

    public BackupResult(File file) {
        this.file = file;
    }
}
