package com.bradavan.liante.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

/**
 * A RecyclerView whose rows open a swipe menu of the items added with addMenu.
 */
public class DTRecyclerView extends RecyclerView {

    public boolean isNeedAddMenu;

    public DTRecyclerView(Context context) {
        super(context);
    }

    public DTRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static View inflate(Context context, int layout) {
        // pending [screens]
        return LayoutInflater.from(context).inflate(layout, null);
    }

    public void addMenu(BuidMenuItem item) {
        // pending [screens]
    }

    public void setBottomViewBgColor(int color) {
        // pending [screens]
    }

    public void setOnMenuClickListener(OnMenuClickListener listener) {
        // pending [screens]
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        // pending [screens]
    }

    public interface OnMenuClickListener {
        void onMenuClick(int itemPosition, int menuPosition);
    }

    public interface OnItemClickListener {
        void onItemClick(int itemPosition, View itemView);
    }

    /**
     * One swipe menu item: an icon or a text.
     */
    public static class BuidMenuItem {

        public BuidMenuItem(Drawable icon) {
            // pending [screens]
        }

        public BuidMenuItem(String text) {
            // pending [screens]
        }

        public BuidMenuItem setTopMargin(int margin) {
            // pending [screens]
            return this;
        }

        public BuidMenuItem setBottomMargin(int margin) {
            // pending [screens]
            return this;
        }

        public BuidMenuItem setBackgroundColor(int color) {
            // pending [screens]
            return this;
        }

        public BuidMenuItem setTextColor(int color) {
            // pending [screens]
            return this;
        }
    }
}
