/*
 * Dbj main screen showing only the settings tab, since it overrides nothing.
 */
package com.dj.djmclient.ui.dbj.activity;

import com.dj.djmclient.base.BaseDjmMainActivity;

public class DjmDbjMainActivity extends BaseDjmMainActivity {
}
