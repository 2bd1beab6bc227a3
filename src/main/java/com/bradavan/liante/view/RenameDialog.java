package com.bradavan.liante.view;

import android.app.Dialog;
import android.content.Context;

/**
 * Asks for a new name; confirm hands it back with the position it was opened for.
 */
public class RenameDialog extends Dialog {

    public RenameDialog(Context context) {
        super(context);
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        // pending [screens]
    }

    public void setTvTitle(String title) {
        // pending [screens]
    }

    public void setHint(String hint) {
        // pending [screens]
    }

    public void setEtDeviceNameHint(String name) {
        // pending [screens]
    }

    public void setPosition(int position) {
        // pending [screens]
    }

    public interface OnConfirmListener {
        void confirm(String s, int position);
    }
}
