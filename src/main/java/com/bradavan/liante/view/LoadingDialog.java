/*
 * Shows a titleless dialog from dialog_loading whose progress text can be replaced, and which can
 * be made non-cancelable.
 */
package com.bradavan.liante.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.bradavan.liante.R;

/**
 * A waiting dialog with a progress text.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
    }

    public void setProgressText(String text) {
        ((TextView) findViewById(R.id.tv_progress)).setText(text);
    }

    public void setNoCancel(boolean noCancel) {
        // true blocks the back key from dismissing it; false allows it again.
        setCancelable(!noCancel);
    }
}
