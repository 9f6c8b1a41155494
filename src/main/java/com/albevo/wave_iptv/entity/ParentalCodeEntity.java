/*
 * Holds a user's parental PIN state: the code string, whether it is active, when it was last
 * changed and a count of failed attempts. It only stores values; nothing here compares a code,
 * counts attempts or updates lastUpdated.
 */
package com.albevo.wave_iptv.entity;

import java.util.Date;

public class ParentalCodeEntity {

    public long userId;
    public String pinCode;
    public boolean isActive;
    public Date lastUpdated;
    /**
     * Starts at 0 and changes only through the setter or the public field.
     */
    public int failedAttempts;

    public int getFailedAttempts() {
        return failedAttempts;
    }

    public Date getLastUpdated() {
        return lastUpdated;
    }

    public String getPinCode() {
        return pinCode;
    }

    public long getUserId() {
        return userId;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public void setFailedAttempts(int failedAttempts) {
        this.failedAttempts = failedAttempts;
    }

    public void setLastUpdated(Date lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
