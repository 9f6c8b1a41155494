/*
 * Handles the TV system broadcast sent when a preview program is hidden from the home screen. It
 * resolves the program id to a content id from the "program_provider_" preference, or else from
 * the "internal_provider_id" column of the program row queried from the preview programs provider.
 * It then records a fingerprint under "suppressed_fingerprint_" for that content id and removes
 * the stored mappings for the program id. All state lives in the "TvHomeStateStore" preferences
 * file, keyed by these prefixes.
 */
package com.albevo.wave_iptv.tvhome;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import tvpreview.PreviewProgram;
import tvpreview.PreviewProgramReader;
import tvpreview.PreviewProgramsContract;

public final class TvHomePreviewProgramReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        if (!TextUtils.equals("android.media.tv.action.PREVIEW_PROGRAM_BROWSABLE_DISABLED", intent.getAction())) {
            return;
        }
        // A missing extra yields -1, which is rejected along with zero before any lookup.
        long programId = intent.getLongExtra("android.media.tv.extra.PREVIEW_PROGRAM_ID", -1L);
        if (programId <= 0L) {
            return;
        }

        Context appContext = context.getApplicationContext();
        SharedPreferences prefs = appContext.getSharedPreferences("TvHomeStateStore", Context.MODE_PRIVATE);
        // Null when no mapping was saved for this program, in which case the provider row is used
        // below.
        String contentId = prefs.getString("program_provider_" + programId, null);

        PreviewProgram previewProgram = null;
        // Any failure in the query or in reading the row is logged and treated as no row, so the
        // preference fallback still runs.
        try {
            Uri uri = ContentUris.withAppendedId(PreviewProgramsContract.CONTENT_URI, programId);
            try (Cursor cursor = appContext.getContentResolver().query(uri, null, null, null, null)) {
                // Only the first row is read; a null cursor or an empty result leaves
                // previewProgram null.
                if (cursor != null && cursor.moveToFirst()) {
                    previewProgram = PreviewProgramReader.fromCursor(cursor);
                }
            }
        } catch (Exception ex) {
            Log.w("TvHomePreviewReceiver", "Unable to load preview program " + programId, ex);
            previewProgram = null;
        }

        if (TextUtils.isEmpty(contentId) && previewProgram != null) {
            contentId = previewProgram.contentValues.getAsString("internal_provider_id");
        }
        // If neither source gives a content id, no key can be built, so the broadcast is dropped
        // without touching the preferences.
        if (TextUtils.isEmpty(contentId)) {
            Log.w("TvHomePreviewReceiver", "Unable to resolve suppressed preview program id=" + programId);
            return;
        }

        String fingerprint;
        if (previewProgram != null) {
            // Hash of the program's values without the fields that change per channel or visibility
            ContentValues values = new ContentValues(previewProgram.contentValues);
            values.remove("browsable");
            values.remove("_id");
            values.remove("channel_id");
            values.remove("browsable");
            // The hex form of the hash of the remaining values' string form; for example, a
            // hashCode of -1 becomes "ffffffff".
            fingerprint = Integer.toHexString(values.toString().hashCode());
        } else {
            // Without a readable row, this falls back to the fingerprint saved earlier for this
            // content id, which may also be absent.
            fingerprint = prefs.getString("program_fingerprint_" + contentId, null);
        }
        if (!TextUtils.isEmpty(fingerprint)) {
            // Applied in its own edit before the cleanup below, so it survives the removal of the
            // "program_fingerprint_" key.
            prefs.edit().putString("suppressed_fingerprint_" + contentId, fingerprint).apply();
        }

        // Re-read rather than reusing contentId, because contentId may have come from the provider
        // row; only keys recorded under the stored mapping are removed.
        String storedContentId = prefs.getString("program_provider_" + programId, null);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("program_provider_" + programId);
        // When no mapping was stored, only the "program_provider_" key is removed.
        if (!TextUtils.isEmpty(storedContentId)) {
            editor.remove("program_id_" + storedContentId);
            editor.remove("program_fingerprint_" + storedContentId);
        }
        editor.apply();
    }
}
