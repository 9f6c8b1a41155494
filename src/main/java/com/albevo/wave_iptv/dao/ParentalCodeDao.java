/*
 * Declares parental control code storage, one code looked up per user, with update and delete by
 * user or playlist.
 */
package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.ParentalCodeEntity;

    public interface ParentalCodeDao {
        // Opérations pour le contrôle parental
        void saveCode(ParentalCodeEntity code);

        ParentalCodeEntity findByUser(long userId);

        void deleteForUser(long userId);


        void deleteForPlaylist2(long playlistId);

        void updateCode(long userId, String parentalCode);
    }
