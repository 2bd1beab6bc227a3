/*
 * Builds list rows that slide left to reveal a strip of menu buttons. The static inflate makes
 * each row a Row frame: the item view is child 0 and a LinearLayout strip is child 1.
 * Row.onMeasure calls fill on the parent list, which wires the item tap and builds the strip's
 * buttons from the menus list once per row. onInterceptTouchEvent records each down and decides
 * whether to swallow the gesture or to start a swipe. onTouchEvent then scrolls the touched row by
 * the finger's travel and, on release, snaps it fully open or shut. The field open tracks the row
 * left open, if any.
 */
package com.bradavan.liante.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView whose rows open a swipe menu of the items added with addMenu.
 * Rows come from inflate: the item layout with a menu strip to its right; dragging a row left
 * shows the strip. Rows get their menu once isNeedAddMenu is set.
 */
public class DTRecyclerView extends RecyclerView {

    /**
     * Read by fill at each measure: while false, strips stay empty with width 0, and startSwipe
     * never starts a swipe on such rows.
     */
    public boolean isNeedAddMenu;
    private final List<BuidMenuItem> menus = new ArrayList<>();
    private int bottomColor = Color.TRANSPARENT;
    private OnMenuClickListener menuListener;
    private OnItemClickListener itemListener;
    /**
     * Pixels the finger must travel sideways before a drag counts as a swipe.
     */
    private final int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    /**
     * touched is the row under the latest down, or null; open is the row left scrolled open, or
     * null.
     */
    private Row touched, open;
    private float downX, downY;
    /**
     * The touched row's scrollX at the down, so dragging an already open row continues from its
     * open offset instead of jumping.
     */
    private int startScroll;
    /**
     * Set when a down lands outside the open row; the rest of that gesture is then consumed until
     * up or cancel.
     */
    private boolean swiping, swallow;

    public DTRecyclerView(Context context) {
        super(context);
    }

    public DTRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * fill and the touch code reach the item view as child 0 and the strip as child 1, so this
     * order of addView calls must hold.
     */
    public static View inflate(Context context, int layout) {
        Row row = new Row(context);
        row.setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        row.addView(LayoutInflater.from(context).inflate(layout, row, false));
        LinearLayout menu = new LinearLayout(context);
        row.addView(menu, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        return row;
    }

    public void addMenu(BuidMenuItem item) {
        menus.add(item);
    }

    public void setBottomViewBgColor(int color) {
        bottomColor = color;
    }

    public void setOnMenuClickListener(OnMenuClickListener listener) {
        menuListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemListener = listener;
    }

    /** Fills a row's menu strip with the added items, and wires its taps, once. */
    void fill(final Row row) {
        // Set only when no listener is present, so repeated measures keep the first one. The
        // position is looked up at tap time so it follows moved rows, and NO_POSITION suppresses
        // the callback.
        if (!row.getChildAt(0).hasOnClickListeners()) row.getChildAt(0).setOnClickListener(v -> {
            int position = getChildAdapterPosition(row);
            if (itemListener != null && position != NO_POSITION) itemListener.onItemClick(position, row);
        });
        LinearLayout menu = (LinearLayout) row.getChildAt(1);
        // A strip that already has buttons is skipped, so addMenu items or a bottom color set
        // later reach only rows whose strip is still empty.
        if (!isNeedAddMenu || menu.getChildCount() > 0) return;
        menu.setBackgroundColor(bottomColor);
        // 20 dp of side padding in pixels; at density 3 that is 60 px on each side.
        int pad = (int) (20 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < menus.size(); i++) {
            BuidMenuItem item = menus.get(i);
            View v;
            if (item.icon != null) {
                ImageView iv = new ImageView(getContext());
                iv.setImageDrawable(item.icon);
                v = iv;
            } else {
                TextView tv = new TextView(getContext());
                tv.setText(item.text);
                tv.setTextColor(item.textColor);
                tv.setGravity(Gravity.CENTER);
                v = tv;
            }
            v.setPadding(pad, 0, pad, 0);
            v.setBackgroundColor(item.bgColor);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            // Margins are used as pixels, unscaled.
            lp.setMargins(0, item.topMargin, 0, item.bottomMargin);
            // The menu index is the order of the addMenu calls: the first item added reports 0.
            final int menuPosition = i;
            v.setOnClickListener(view -> {
                int position = getChildAdapterPosition(row);
                // The row scrolls shut before the listener runs.
                close();
                if (menuListener != null && position != NO_POSITION) menuListener.onMenuClick(position, menuPosition);
            });
            menu.addView(v, lp);
        }
    }

    private void close() {
        // Scrolling back to 0 puts the item view over the row again and moves the strip out of
        // view.
        if (open != null) open.scrollTo(0, 0);
        open = null;
    }

    @Override
    public void onChildDetachedFromWindow(View child) {
        super.onChildDetachedFromWindow(child);
        // A recycled row that leaves the window while open would otherwise keep its scroll and
        // stay referenced by open after the view is reused.
        if (child == open) close();
    }

    /** Starts a row swipe when the finger moves sideways more than it moves up or down. */
    private boolean startSwipe(MotionEvent e) {
        // No swipe without a Row under the down or with an empty strip. Once a swipe has started,
        // it lasts for the rest of the gesture.
        if (swiping || touched == null || touched.getChildAt(1).getWidth() == 0) return swiping;
        float dx = e.getX() - downX;
        // Direction is ignored here; a rightward drag on a closed row is clamped to 0 later. With
        // slop 24, dx -30 and dy 10 start a swipe, while dy 40 leaves the gesture to vertical
        // scrolling.
        swiping = Math.abs(dx) > slop && Math.abs(dx) > Math.abs(e.getY() - downY);
        // Keeps ancestors from taking the gesture away mid-swipe.
        if (swiping) getParent().requestDisallowInterceptTouchEvent(true);
        return swiping;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = e.getX();
            downY = e.getY();
            swiping = false;
            View v = findChildViewUnder(downX, downY);
            // Only direct children built by inflate are Row; other children never swipe.
            touched = v instanceof Row ? (Row) v : null;
            // a touch outside the open row only closes it
            swallow = open != null && open != touched;
            if (swallow) {
                close();
                return true;
            }
            startScroll = touched == null ? 0 : touched.getScrollX();
        } else if (e.getActionMasked() == MotionEvent.ACTION_MOVE && startSwipe(e)) {
            // Returning true takes the gesture from the row's children, so their click does not
            // fire, and later events go to onTouchEvent.
            return true;
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int action = e.getActionMasked();
        if (swallow) {
            // Consumes every event of the swallowed gesture and clears the flag on its up or
            // cancel.
            swallow = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
            return true;
        }
        // When no child took the down, moves skip onInterceptTouchEvent and reach only this
        // method, so the swipe test is repeated here.
        if (action == MotionEvent.ACTION_MOVE) startSwipe(e);
        if (!swiping) return super.onTouchEvent(e);
        int w = touched.getChildAt(1).getWidth();
        // The offset is startScroll plus the leftward travel, clamped to 0 to w. With w 300, an
        // open row (start 300) dragged 100 px right goes to 200, and a closed row dragged 400 px
        // left stops at 300.
        touched.scrollTo(Math.max(0, Math.min(w, (int) (startScroll + downX - e.getX()))), 0);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            swiping = false;
            // The row opens only past half the strip: with w 300, 151 opens and 150 closes.
            boolean opened = touched.getScrollX() > w / 2;
            touched.scrollTo(opened ? w : 0, 0);
            // Shuts a different previously open row, then records this row as open or clears the
            // record.
            if (open != touched) close();
            open = opened ? touched : null;
        }
        return true;
    }

    public interface OnMenuClickListener {
        void onMenuClick(int itemPosition, int menuPosition);
    }

    public interface OnItemClickListener {
        void onItemClick(int itemPosition, View itemView);
    }

    /** A row: the item's own view, and the menu strip laid out just past its right edge. */
    static class Row extends FrameLayout {
        Row(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthSpec, int heightSpec) {
            // Filling before super.onMeasure lets a newly built strip be measured in the same
            // pass.
            if (getParent() instanceof DTRecyclerView) ((DTRecyclerView) getParent()).fill(this);
            super.onMeasure(widthSpec, heightSpec);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            View content = getChildAt(0), menu = getChildAt(1);
            content.layout(0, 0, r - l, b - t);
            // The strip sits just beyond the row's right edge, hidden until the row's scrollX
            // brings it in.
            menu.layout(r - l, 0, r - l + menu.getMeasuredWidth(), b - t);
        }
    }

    /**
     * One swipe menu item: an icon or a text.
     */
    public static class BuidMenuItem {
        Drawable icon;
        String text;
        /**
         * Defaults are a gray background and white text; margins are in pixels.
         */
        int topMargin, bottomMargin, bgColor = Color.GRAY, textColor = Color.WHITE;

        /**
         * fill tests icon first, so an icon item ignores text and textColor.
         */
        public BuidMenuItem(Drawable icon) {
            this.icon = icon;
        }

        public BuidMenuItem(String text) {
            this.text = text;
        }

        public BuidMenuItem setTopMargin(int margin) {
            topMargin = margin;
            return this;
        }

        public BuidMenuItem setBottomMargin(int margin) {
            bottomMargin = margin;
            return this;
        }

        public BuidMenuItem setBackgroundColor(int color) {
            bgColor = color;
            return this;
        }

        public BuidMenuItem setTextColor(int color) {
            textColor = color;
            return this;
        }
    }
}
