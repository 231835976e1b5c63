/*
 * Screen with the shared title layout, titled with the customer-choice string; it adds no other
 * behavior.
 */
package com.dj.djmclient.ui.choose;

import android.widget.TextView;

import com.dj.djmclient.base.BaseDjmActivity;
import com.dj.djmshare_dy.R;

public class CustomerChoiceActivity extends BaseDjmActivity {

    @Override
    public int getLayoutId() {
        return R.layout.djm_activity_title;
    }

    @Override
    public void initData() {
        ((TextView) findViewById(R.id.djm_title_tv_title)).setText(R.string.djm_customer_choice_title);
    }
}
