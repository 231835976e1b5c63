/*
 * DK main screen showing only the settings tab, since it overrides nothing.
 */
package com.dj.djmclient.ui.dkm1.activity;

import com.dj.djmclient.base.BaseDjmMainActivity;

public class DKMainActivity extends BaseDjmMainActivity {
}
