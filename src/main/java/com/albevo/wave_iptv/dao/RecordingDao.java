package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.RecordingEntity;

import java.util.ArrayList;

/**
 * Recordings: pending and scheduled lists serve the queue, the per-playlist list serves history.
 */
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
}
