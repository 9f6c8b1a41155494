/*
 * Declares recording storage: it inserts, updates, deletes and looks up recordings, lists the
 * queue and the history, and finds the next one. The default methods filter listPending by status
 * through RecordingStatusChecks.isActive.
 */
package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.RecordingEntity;

import java.util.ArrayList;

public interface RecordingDao {

    long insertRecording(RecordingEntity recording);

    void updateRecording(RecordingEntity recording);

    void deleteRecording(RecordingEntity recording);

    RecordingEntity findById(long recordingId);

    // Pour la gestion de la file d'attente
    ArrayList<RecordingEntity> listPending();

    ArrayList<RecordingEntity> listScheduled();

    // Pour la liste d'historique
    ArrayList<RecordingEntity> listForPlaylist(long id, long userId, long chainId);

    ArrayList<RecordingEntity> listForUser(long userId, long playlistId);

    RecordingEntity findNext();

    /** The running recording (starting or recording), or null. */
    default RecordingEntity getActiveRecording() {
        // Returns the first active recording in listPending order; later active ones are ignored,
        // and getActiveRecordings returns them all.
        for (RecordingEntity recording : listPending()) {
            if (app.recording.RecordingStatusChecks.isActive(recording.status)) return recording;
        }
        return null;
    }

    /** Every running recording (starting or recording). */
    default ArrayList<RecordingEntity> getActiveRecordings() {
        ArrayList<RecordingEntity> result = new ArrayList<>();
        // Keeps listPending's order and returns an empty list when nothing is active.
        for (RecordingEntity recording : listPending()) {
            if (app.recording.RecordingStatusChecks.isActive(recording.status)) result.add(recording);
        }
        return result;
    }

    /** Every recording that is planned or running. */
    default ArrayList<RecordingEntity> getAllPlannedAndActiveRecordings() {
        ArrayList<RecordingEntity> result = new ArrayList<>();
        for (RecordingEntity recording : listPending()) {
            // Writing the constant first means a null status does not throw here; a recording
            // passes if it is "PLANNED" or active.
            if ("PLANNED".equals(recording.status) || app.recording.RecordingStatusChecks.isActive(recording.status)) {
                result.add(recording);
            }
        }
        return result;
    }
}
