/*
 * Describes one device tied to a user id: maker, model, Android id, name, serial, OS version and
 * SDK level, whether it is a TV or a low-RAM device, its screen resolution, and when it was
 * registered and last seen. All fields are public and mirrored by getters and setters; no
 * constructor is declared, so strings and dates start null, numbers zero and flags false.
 */
package com.albevo.wave_iptv.entity;

import java.util.Date;

public class DeviceInfoEntity {


    public String manufacturer;
    public String model;
    public String androidId;
    public String deviceName;
    public String serialNumber;
    public String androidVersion;

    public boolean isTV;
    public int sdkInt;  // Android version SDK

    public Date registeredAt;
    public Date lastSeenAt;
    /**
     * Kept as free text; the class neither parses nor checks its format.
     */
    public String screenResolution;
    public boolean isLowRamDevice;


    // Getters/Setters

    public String getAndroidId() {
        return androidId;
    }

    public String getAndroidVersion() {
        return androidVersion;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public long getId() {
        return id;
    }

    public Date getLastSeenAt() {
        return lastSeenAt;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getModel() {
        return model;
    }

    public Date getRegisteredAt() {
        return registeredAt;
    }

    public String getScreenResolution() {
        return screenResolution;
    }

    public int getSdkInt() {
        return sdkInt;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public long getUserId() {
        return userId;
    }

    /**
     * The two boolean getters keep the field names isLowRamDevice and isTV, while their setters
     * drop the is prefix: setLowRamDevice and setTV.
     */
    public boolean isLowRamDevice() {
        return isLowRamDevice;
    }

    public boolean isTV() {
        return isTV;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public void setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLastSeenAt(Date lastSeenAt) {
        this.lastSeenAt = lastSeenAt;
    }

    public void setLowRamDevice(boolean lowRamDevice) {
        isLowRamDevice = lowRamDevice;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setRegisteredAt(Date registeredAt) {
        this.registeredAt = registeredAt;
    }

    public void setScreenResolution(String screenResolution) {
        this.screenResolution = screenResolution;
    }

    public void setSdkInt(int sdkInt) {
        this.sdkInt = sdkInt;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setTV(boolean TV) {
        isTV = TV;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * id and userId are declared after the accessors; field order in Java does not matter, and
     * getId, setId, getUserId and setUserId above read and write these two.
     */
    public long id;
    public long userId;

}
