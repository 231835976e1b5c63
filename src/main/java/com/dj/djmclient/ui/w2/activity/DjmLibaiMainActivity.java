/*
 * An activity that takes BaseDjmMainActivity's behaviour unchanged and adds nothing.
 */
package com.dj.djmclient.ui.w2.activity;

import com.dj.djmclient.base.BaseDjmMainActivity;

public class DjmLibaiMainActivity extends BaseDjmMainActivity {
}
