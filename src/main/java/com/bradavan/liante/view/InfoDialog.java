package com.bradavan.liante.view;

import android.app.Dialog;
import android.content.Context;

import java.util.ArrayList;

/**
 * Picks one value of a list, starting at the current one.
 */
public class InfoDialog extends Dialog {

    public InfoDialog(Context context, ArrayList<String> values, String current) {
        super(context);
        // pending [screens]
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        // pending [screens]
    }

    public interface OnConfirmListener {
        void onConfimListener(String s, int position);
    }
}
