/*
 * An activity that takes BaseDjmMainActivity's behaviour unchanged and adds nothing.
 */
package com.dj.djmclient.ui.smy.activity;

import com.dj.djmclient.base.BaseDjmMainActivity;

public class DjmSmyMainActivity extends BaseDjmMainActivity {
}
