/*
 * Opens the app: after a 500 ms post delay and a further 800 ms sleep it goes to MainActivity when
 * App has a current user, otherwise to LoginActivity, then finishes so back does not return here.
 */
package com.bradavan.liante.activity;

import android.os.SystemClock;

import com.bradavan.liante.App;
import com.bradavan.liante.R;
import com.bradavan.liante.db.User;
import com.bradavan.liante.utils.Init;

public class SplashActivity extends BaseActivity {
    @Override
    protected int initLayout() {
        return R.layout.activity_splash;
    }

    @Override
    protected void init() {

        Init.postDelayed(new Runnable() {
            @Override
            public void run() {
                SystemClock.sleep(800);
                User user = App.getInstance().getCurrentUser();
                if (user != null) {
                    start(MainActivity.class);
                } else {
                    start(LoginActivity.class);
                }
                finish();
            }
        }, 500);

    }

    @Override
    protected void setListener() {

    }


}
