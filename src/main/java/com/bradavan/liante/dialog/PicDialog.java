package com.bradavan.liante.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * Chooses where the head picture comes from: the gallery or the camera.
 */
public class PicDialog extends Dialog {

    public PicDialog(Context context) {
        super(context);
    }

    public void setOnPicListener(OnPicListener listener) {
        // pending [screens]
    }

    public interface OnPicListener {
        void selPic();

        void tvTake();
    }
}
