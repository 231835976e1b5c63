/*
 * DHL01 main screen showing only the settings tab, since it overrides nothing.
 */
package com.dj.djmclient.ui.dhl01_2.activity;

import com.dj.djmclient.base.BaseDjmMainActivity;

public class DjmDHL01MainActivity extends BaseDjmMainActivity {
}
