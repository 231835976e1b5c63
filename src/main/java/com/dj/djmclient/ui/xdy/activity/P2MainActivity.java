/*
 * Declares a screen type that inherits all behaviour from BaseDjmMainActivity.
 */
package com.dj.djmclient.ui.xdy.activity;

import com.dj.djmclient.base.BaseDjmMainActivity;

public class P2MainActivity extends BaseDjmMainActivity {
}
