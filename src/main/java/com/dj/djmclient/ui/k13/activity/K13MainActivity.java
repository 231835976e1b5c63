/*
 * K13 main screen showing only the settings tab, since it overrides nothing.
 */
package com.dj.djmclient.ui.k13.activity;

import com.dj.djmclient.base.BaseDjmMainActivity;

public class K13MainActivity extends BaseDjmMainActivity {
}
