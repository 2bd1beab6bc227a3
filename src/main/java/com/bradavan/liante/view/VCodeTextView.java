/*
 * Turns the code-request button into a disabled countdown. countDown saves the current text and
 * starts a Runnable that reposts itself each second. Each tick shows the seconds left; when none
 * remain, the saved text is restored and the button enabled.
 */
package com.bradavan.liante.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.bradavan.liante.R;

/**
 * The SMS code button; countDown shows the seconds left before a new code can be asked for.
 */
public class VCodeTextView extends AppCompatTextView {

    /**
     * The text shown before the countdown, or null when no countdown is running.
     */
    private CharSequence label;
    private int left;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (left <= 0) {
                setText(label);
                label = null;
                setEnabled(true);
                return;
            }
            // Shows left, then lowers it. countDown(3) shows 3, 2 and 1 a second apart, and the
            // fourth tick, 3 s in, restores the label.
            setText(getContext().getString(R.string.count_down, left--));
            postDelayed(this, 1000);
        }
    };

    public VCodeTextView(Context context) {
        super(context);
    }

    public VCodeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void countDown(int seconds) {
        removeCallbacks(tick);
        // A restart mid-count keeps the first saved label instead of the countdown text.
        if (label == null) label = getText();
        left = seconds;
        setEnabled(false);
        tick.run();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the pending tick so a detached view does not keep reposting it.
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}
