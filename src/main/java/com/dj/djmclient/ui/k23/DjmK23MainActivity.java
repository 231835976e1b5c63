/*
 * K23 main screen showing only the settings tab, since it overrides nothing.
 */
package com.dj.djmclient.ui.k23;

import com.dj.djmclient.base.BaseDjmMainActivity;

public class DjmK23MainActivity extends BaseDjmMainActivity {
}
