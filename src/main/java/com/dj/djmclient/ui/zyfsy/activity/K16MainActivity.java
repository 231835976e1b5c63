/*
 * Declares a screen type that inherits all behaviour from BaseDjmMainActivity.
 */
package com.dj.djmclient.ui.zyfsy.activity;

import com.dj.djmclient.base.BaseDjmMainActivity;

public class K16MainActivity extends BaseDjmMainActivity {
}
