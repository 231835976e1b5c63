/*
 * Cww main screen showing only the settings tab, since it overrides nothing.
 */
package com.dj.djmclient.ui.cww;

import com.dj.djmclient.base.BaseDjmMainActivity;

public class DjmCwwMainActivity extends BaseDjmMainActivity {
}
