/*
 * Cbxdy main screen showing only the settings tab, since it overrides nothing.
 */
package com.dj.djmclient.ui.cbxdy.activity;

import com.dj.djmclient.base.BaseDjmMainActivity;

public class DjmCbxdyMainActivity extends BaseDjmMainActivity {
}
