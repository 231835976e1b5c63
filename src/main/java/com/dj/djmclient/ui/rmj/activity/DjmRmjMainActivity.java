/*
 * K11 main screen whose work tab is a new DjmRmjPhyFragment, added only when none was restored.
 */
package com.dj.djmclient.ui.rmj.activity;

import android.app.Fragment;

import com.dj.djmclient.base.BaseDjmMainActivity;
import com.dj.djmclient.ui.rmj.fragment.DjmRmjPhyFragment;

public class DjmRmjMainActivity extends BaseDjmMainActivity {

    @Override
    protected Fragment createWorkFragment() {
        return new DjmRmjPhyFragment();
    }
}
