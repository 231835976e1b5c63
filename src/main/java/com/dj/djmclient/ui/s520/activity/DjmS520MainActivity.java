/*
 * S520 main screen whose work tab is a new DjmPhyFragment_s520, added only when none was restored.
 */
package com.dj.djmclient.ui.s520.activity;

import android.app.Fragment;

import com.dj.djmclient.base.BaseDjmMainActivity;
import com.dj.djmclient.ui.s520.fragment.DjmPhyFragment_s520;

public class DjmS520MainActivity extends BaseDjmMainActivity {

    @Override
    protected Fragment createWorkFragment() {
        return new DjmPhyFragment_s520();
    }
}
