/*
 * Main screen whose work tab is a new DjmK66WorkFragment, added only when none was restored.
 */
package com.dj.djmclient.ui.k66.activity;

import android.app.Fragment;

import com.dj.djmclient.base.BaseDjmMainActivity;
import com.dj.djmclient.ui.k66.fragment.DjmK66WorkFragment;

public class DjmK66MainActivity extends BaseDjmMainActivity {

    @Override
    protected Fragment createWorkFragment() {
        return new DjmK66WorkFragment();
    }
}
