/*
 * Holds one backup file's name, its location both as a File and as a Uri, and its modification
 * time, all fixed at construction.
 */
package app.util;

import android.net.Uri;

import java.io.File;

/**
 * One backup file found by AppUtils.listBackupFiles.
 */
public final class BackupEntry {
    public final String name;
    public final File file;
    public final Uri uri;
    public final long modifiedAt;

    public BackupEntry(String name, File file, Uri uri, long modifiedAt) {
        this.name = name;
        this.file = file;
        this.uri = uri;
        this.modifiedAt = modifiedAt;
    }
}
