/*
 * Read-only chooser entry: the constructor sets all four fields and only getters follow, so an
 * entry can't change after it is built. backgroundRes is kept as an int and handed out unchanged.
 */
package com.dj.djmclient.ui.choose.bean;

/** One entry of the device chooser: its code, card background, name and description. */
public class DeviceChoose {
    private String deviceCode;
    private int backgroundRes;
    private String name;
    private String description;

    public DeviceChoose(String deviceCode, int backgroundRes, String name, String description, boolean selected) {
        this.deviceCode = deviceCode;
        this.backgroundRes = backgroundRes;
        this.name = name;
        this.description = description;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public int getBackgroundRes() {
        return backgroundRes;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
