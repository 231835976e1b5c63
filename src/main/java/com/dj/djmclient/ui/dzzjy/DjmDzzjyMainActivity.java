/*
 * Dzzjy main screen showing only the settings tab, since it overrides nothing.
 */
package com.dj.djmclient.ui.dzzjy;

import com.dj.djmclient.base.BaseDjmMainActivity;

public class DjmDzzjyMainActivity extends BaseDjmMainActivity {
}
