/*
 * Read-only backend result. With no setters, only Gson fills it; JSON keys that are absent leave
 * null or false.
 */
package com.dj.djmclient.ui.choose.bean;

/**
 * Answer of the backend (Gson).
 */
public class NewCuntomerResponse {
    private boolean success;
    private String messages;
    /** The new customer's id. */
    private String data;

    public boolean isSuccess() {
        return success;
    }

    public String getMessages() {
        return messages;
    }

    public String getData() {
        return data;
    }
}
