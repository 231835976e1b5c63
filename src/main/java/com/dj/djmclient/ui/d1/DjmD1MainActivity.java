/*
 * D1 main screen showing only the settings tab, since it overrides nothing.
 */
package com.dj.djmclient.ui.d1;

import com.dj.djmclient.base.BaseDjmMainActivity;

public class DjmD1MainActivity extends BaseDjmMainActivity {
}
