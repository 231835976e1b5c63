/*
 * Every device's main screen is built from the shared layout here. initData finds or creates the
 * settings and work fragments in one transaction and hides the work tab when there is no work
 * fragment. select then shows one fragment, hides the other and swaps the tab colors. A subclass
 * that overrides nothing gets the settings tab only.
 */
package com.dj.djmclient.base;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.dj.djmclient.ui.setting.fragment.DjmSetFragment;
import com.dj.djmshare_dy.R;

/**
 * A device's main screen: a work tab (the fragment from createWorkFragment) and a settings tab.
 * Both fragments stay added and are only shown or hidden, so they keep their state.
 */
public abstract class BaseDjmMainActivity extends BaseDjmActivity implements View.OnClickListener {
    private TextView workTab;
    private TextView setTab;
    private Fragment workFragment;
    private Fragment setFragment;

    @Override
    public int getLayoutId() {
        return R.layout.djm_activity_device_main;
    }

    /** The device's work fragment; null shows settings only. */
    protected Fragment createWorkFragment() {
        return null;
    }

    @Override
    public void bindViews() {
        workTab = findViewById(R.id.djm_main_tv_work);
        setTab = findViewById(R.id.djm_main_tv_set);
    }

    @Override
    public void bindListeners() {
        workTab.setOnClickListener(this);
        setTab.setOnClickListener(this);
    }

    @Override
    public void initData() {
        FragmentManager fm = getFragmentManager();
        // After a recreation the fragments are already restored.
        workFragment = fm.findFragmentByTag("work");
        setFragment = fm.findFragmentByTag("set");
        FragmentTransaction ft = fm.beginTransaction();
        // The settings fragment is always present, so select can show or hide it without a null
        // check.
        if (setFragment == null) {
            setFragment = new DjmSetFragment();
            ft.add(R.id.djm_main_fl_content, setFragment, "set");
        }
        if (workFragment == null) {
            // Called only when no fragment tagged work was restored, so a recreation never adds a
            // second work fragment.
            workFragment = createWorkFragment();
            if (workFragment != null) {
                ft.add(R.id.djm_main_fl_content, workFragment, "work");
            }
        }
        // The commit is queued, and select's own transaction is queued after it, so its show and
        // hide act on the fragments added here.
        ft.commit();
        if (workFragment == null) {
            workTab.setVisibility(View.GONE);
        }
        // Opens on the work tab when there is one, otherwise on settings.
        select(workFragment != null);
    }

    @Override
    public void onClick(View v) {
        // Any click that isn't on the work tab selects settings.
        select(v == workTab);
    }

    private void select(boolean work) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        if (workFragment != null) {
            if (work) {
                ft.show(workFragment);
            } else {
                ft.hide(workFragment);
            }
        }
        if (work) {
            ft.hide(setFragment);
        } else {
            ft.show(setFragment);
        }
        ft.commit();
        // The selected tab gets FF666666 and the other FF161616.
        workTab.setBackgroundResource(work ? R.color.DJM_C_FF666666 : R.color.DJM_C_FF161616);
        setTab.setBackgroundResource(work ? R.color.DJM_C_FF161616 : R.color.DJM_C_FF666666);
    }
}
