/*
 * K21 main screen showing only the settings tab, since it overrides nothing.
 */
package com.dj.djmclient.ui.k21.activity;

import com.dj.djmclient.base.BaseDjmMainActivity;

public class K21MainActivity extends BaseDjmMainActivity {
}
