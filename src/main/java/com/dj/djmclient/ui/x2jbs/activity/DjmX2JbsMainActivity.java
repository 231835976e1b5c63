/*
 * Main activity for this device type; its only addition is returning a new DjmX2JbsPhyFragment
 * from the base class's createWorkFragment hook.
 */
package com.dj.djmclient.ui.x2jbs.activity;

import android.app.Fragment;

import com.dj.djmclient.base.BaseDjmMainActivity;
import com.dj.djmclient.ui.x2jbs.fragment.DjmX2JbsPhyFragment;

public class DjmX2JbsMainActivity extends BaseDjmMainActivity {

    @Override
    protected Fragment createWorkFragment() {
        return new DjmX2JbsPhyFragment();
    }
}
