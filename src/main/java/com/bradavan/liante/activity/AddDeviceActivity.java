package com.bradavan.liante.activity;

import com.bradavan.liante.R;

/**
 * Adds a heater: Wi-Fi matching, then binding it to the user.
 */
public class AddDeviceActivity extends BaseActivity {

    @Override
    protected int initLayout() {
        // pending [wifi]
        return R.layout.activity_help;
    }

    @Override
    protected void init() {
        // pending [wifi]
    }

    @Override
    protected void setListener() {
    }
}
