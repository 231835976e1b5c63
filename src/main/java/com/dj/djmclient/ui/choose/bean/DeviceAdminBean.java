/*
 * Response with a success flag and message text; with no setters, only reflection fills it.
 */
package com.dj.djmclient.ui.choose.bean;

public class DeviceAdminBean {

    private boolean success;
    private String messages;

    public boolean isSuccess() {
        return success;
    }

    public String getMessages() {
        return messages;
    }
}
