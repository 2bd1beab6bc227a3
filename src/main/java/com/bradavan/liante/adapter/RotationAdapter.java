package com.bradavan.liante.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;

import java.util.ArrayList;

/**
 * Pages of the device list's rotating carousel, one per image URL.
 */
public class RotationAdapter extends PagerAdapter {

    public RotationAdapter(ArrayList<String> images, Context context) {
        // pending [screens]
    }

    @Override
    public int getCount() {
        // pending [screens]
        return 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
