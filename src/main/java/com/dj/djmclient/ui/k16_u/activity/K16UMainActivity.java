/*
 * K16U main screen showing only the settings tab, since it overrides nothing.
 */
package com.dj.djmclient.ui.k16_u.activity;

import com.dj.djmclient.base.BaseDjmMainActivity;

public class K16UMainActivity extends BaseDjmMainActivity {
}
