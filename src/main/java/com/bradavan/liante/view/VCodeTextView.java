package com.bradavan.liante.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * The SMS code button; countDown shows the seconds left before a new code can be asked for.
 */
public class VCodeTextView extends AppCompatTextView {

    public VCodeTextView(Context context) {
        super(context);
    }

    public VCodeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void countDown(int seconds) {
        // pending [screens]
    }
}
