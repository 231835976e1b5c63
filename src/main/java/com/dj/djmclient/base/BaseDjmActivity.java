/*
 * Template for the app's activities. onCreate sets up the status bar, inflates getLayoutId, then
 * calls bindViews, bindListeners and initData in that order. All hooks are empty by default, and
 * the two start methods just forward to the platform calls.
 */
package com.dj.djmclient.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public abstract class BaseDjmActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so a subclass can't look up views here; bindViews is the
        // first hook where they exist.
        setupStatusBar();
        setContentView(getLayoutId());
        bindViews();
        bindListeners();
        initData();
    }

    public abstract int getLayoutId();

    public void setupStatusBar() {
    }

    public void bindViews() {
    }

    public void bindListeners() {
    }

    public void initData() {
    }

    public void startPage(Intent intent) {
        startActivity(intent);
    }

    public void startPageForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }
}
