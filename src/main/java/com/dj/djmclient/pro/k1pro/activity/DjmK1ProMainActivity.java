/*
 * Declares a screen type that inherits all behaviour from BaseDjmMainActivity.
 */
package com.dj.djmclient.pro.k1pro.activity;

import com.dj.djmclient.base.BaseDjmMainActivity;

public class DjmK1ProMainActivity extends BaseDjmMainActivity {
}
