/*
 * Initializes PrefsStore when the process starts, before any activity runs, so every screen's
 * PrefsStore.get calls find it ready.
 */
package com.dj.djmclient.app;

import android.app.Application;

import util.PrefsStore;

public class BaseApplication extends Application {
    // Firmware versions that the frame parsers report, joined into software_version.
    public static String mainboardVersion = "", handleVersion = "";

    @Override
    public void onCreate() {
        super.onCreate();
        PrefsStore.init(this);
    }
}
