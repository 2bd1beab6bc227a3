package com.bradavan.liante.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.bradavan.liante.utils.Activitystack;

/**
 * Every screen sets its layout, binds its views and registers in Activitystack here, then runs
 * init and setListener in that order.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected abstract int initLayout();

    protected abstract void init();

    protected abstract void setListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(initLayout());
        ButterKnife.bind(this);
        Activitystack.add(this);
        init();
        setListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The bound views are not cleared: subclasses still use them after super.onDestroy().
        Activitystack.remove(this);
    }

    public void start(Class<?> clazz) {
        startActivity(new Intent(this, clazz));
    }
}
