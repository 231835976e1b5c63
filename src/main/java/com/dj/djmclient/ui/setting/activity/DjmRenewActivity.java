/*
 * Fills the generic title layout with a renewal heading and one formatted line made of the shop
 * name, renewal count and pay time stored in PrefsStore. Any key that was never stored goes into
 * the text as whatever PrefsStore returns for it.
 */
package com.dj.djmclient.ui.setting.activity;

import android.widget.TextView;

import com.dj.djmclient.base.BaseDjmActivity;
import com.dj.djmshare_dy.R;

import util.PrefsStore;

/**
 * Shows the renewal figures that DjmSetFragment caches; billing itself is not part of the app.
 */
public class DjmRenewActivity extends BaseDjmActivity {

    @Override
    public int getLayoutId() {
        // The shared title and content layout is reused, so only the two TextViews filled in
        // initData matter here.
        return R.layout.djm_activity_title;
    }

    @Override
    public void initData() {
        ((TextView) findViewById(R.id.djm_title_tv_title)).setText(R.string.djm_renew_title);
        ((TextView) findViewById(R.id.djm_title_tv_content)).setText(getString(R.string.djm_renew_info,
                PrefsStore.get("device_shop_name"), PrefsStore.get("renew_count"), PrefsStore.get("pay_time")));
    }
}
