package com.albevo.wave_iptv.repository;

import android.content.Context;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.dao.ChaineFavoriteDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Repository responsible for handling favorite channel ordering and retrieval.
 */
public class FavoritesRepository {

  private final AppDatabase database;
  private final ChaineFavoriteDao favoriteDao;

  /**
   * Uses the application context so the database does not keep an Activity alive.
   */
  public FavoritesRepository(Context context) {
    database = AppDatabase.getDatabase(context.getApplicationContext());
    favoriteDao = database.chaineFavoriteDao();
  }

  /**
   * Checks whether the user already customised the favorites order.
   */
  public boolean hasManualOrder(long userId, long playlistId) {
    try {
      // Any DAO failure is reported as "no manual order".
      return favoriteDao.hasManualOrder(userId, playlistId);
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * Assigns a sequential order to the given favorites.
   */
  public void initializeOrderIfMissing(long userId, long playlistId, List<Integer> favoriteIds) {
    if (favoriteIds == null || favoriteIds.isEmpty()) {
      return;
    }
    // Each row is written on its own; a failure on one id is skipped and the rest are still
    // written, so the stored order can end up partial.
    for (int i = 0; i < favoriteIds.size(); i++) {
      try {
        favoriteDao.updateFavoriteOrder(userId, playlistId, favoriteIds.get(i), i);
      } catch (Exception ignored) {
        // ignore persistence issues
      }
    }
  }

  /**
   * Loads the ordered favorites.
   */
  public List<ChaineTVEntity> loadFavoritesOrdered(long userId, long playlistId) {
    try {
      return favoriteDao.getFavoriteChaines(userId, playlistId);
    } catch (Exception e) {
      // Failures give an empty list, never null.
      return new ArrayList<>();
    }
  }

  /**
   * Persist the current favorites order.
   */
  public void saveOrderSnapshot(long userId, long playlistId, List<Integer> orderedFavoriteIds) {
    // Unlike initializeOrderIfMissing, an empty list is allowed and simply writes nothing.
    if (orderedFavoriteIds == null) {
      return;
    }
    for (int i = 0; i < orderedFavoriteIds.size(); i++) {
      try {
        favoriteDao.updateFavoriteOrder(userId, playlistId, orderedFavoriteIds.get(i), i);
      } catch (Exception ignored) {
        // ignore persistence issues
      }
    }
  }

  /**
   * Swaps the orders of two favorites.
   */
  public void swapOrders(
      long userId,
      long playlistId,
      int firstChaineId,
      int secondChaineId,
      int firstOrder,
      int secondOrder) {
    // The two writes are separate; if the second throws, the first stays applied and both
    // favorites share secondOrder.
    try {
      favoriteDao.updateFavoriteOrder(userId, playlistId, firstChaineId, secondOrder);
      favoriteDao.updateFavoriteOrder(userId, playlistId, secondChaineId, firstOrder);
    } catch (Exception ignored) {
      // ignore persistence issues
    }
  }
}
