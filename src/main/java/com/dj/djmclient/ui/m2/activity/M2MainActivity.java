/*
 * M2 main screen showing only the settings tab, since it overrides nothing.
 */
package com.dj.djmclient.ui.m2.activity;

import com.dj.djmclient.base.BaseDjmMainActivity;

public class M2MainActivity extends BaseDjmMainActivity {
}
