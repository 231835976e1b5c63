/*
 * Declares a screen type that inherits all behaviour from BaseDjmMainActivity.
 */
package com.dj.djmclient.ui.xsd.activity;

import com.dj.djmclient.base.BaseDjmMainActivity;

public class DjmXsdMainActivity extends BaseDjmMainActivity {
}
