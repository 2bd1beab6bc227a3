package com.bradavan.liante.view;

import android.app.Dialog;
import android.content.Context;

/**
 * A waiting dialog with a progress text.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
    }

    public void setProgressText(String text) {
        // pending [screens]
    }

    public void setNoCancel(boolean noCancel) {
        // pending [screens]
    }
}
