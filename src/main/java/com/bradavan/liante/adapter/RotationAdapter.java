/*
 * Gives the pager one page per URL in images: instantiateItem adds a full-size, center-cropped
 * ImageView to the container and has Glide load that URL into it, and destroyItem removes the view
 * again. The page view itself is the key object handed back to the pager, which is why
 * isViewFromObject compares by identity.
 */
package com.bradavan.liante.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Pages of the device list's rotating carousel, one per image URL.
 */
public class RotationAdapter extends PagerAdapter {

    private final ArrayList<String> images;
    private final Context context;

    public RotationAdapter(ArrayList<String> images, Context context) {
        this.images = images;
        this.context = context;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView page = new ImageView(context);
        page.setScaleType(ImageView.ScaleType.CENTER_CROP);
        container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The list is read by index, so position must stay below getCount.
        Glide.with(context).load(images.get(position)).into(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
