/*
 * Jbs main screen showing only the settings tab, since it overrides nothing.
 */
package com.dj.djmclient.ui.jbs.activity;

import com.dj.djmclient.base.BaseDjmMainActivity;

public class DjmJbsMainActivity extends BaseDjmMainActivity {
}
