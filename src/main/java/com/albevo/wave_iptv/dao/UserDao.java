/*
 * Declares user accounts: insert, update, find by id, by name or the active user, count, list and
 * delete, plus a LiveData observer.
 */
package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.UserEntity;

import java.util.ArrayList;

import androidx.lifecycle.LiveData;

public interface UserDao {
    public abstract long insertUser(UserEntity user);

    public abstract void updateUser(UserEntity entity);

    public abstract UserEntity findById(long userId);

    public abstract UserEntity findByName(String name);

    public abstract UserEntity findActiveUser();

    /**
     * Marks one user as active; findActiveUser reads that state back.
     */
    public abstract void markActive(long userId);

    /**
     * Returns LiveData, so results arrive through an observer instead of a direct return.
     */
    public abstract LiveData<UserEntity> observeUser(long userId);

    int countUsers();

    void deleteUser(long userId);

    ArrayList<UserEntity> listAll();
}
