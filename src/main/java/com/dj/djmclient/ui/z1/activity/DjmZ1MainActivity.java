/*
 * Declares a screen type that inherits all behaviour from BaseDjmMainActivity.
 */
package com.dj.djmclient.ui.z1.activity;

import com.dj.djmclient.base.BaseDjmMainActivity;

public class DjmZ1MainActivity extends BaseDjmMainActivity {
}
