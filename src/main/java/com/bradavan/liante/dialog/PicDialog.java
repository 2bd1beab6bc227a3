/*
 * Shows a title-less dialog with three choices. Cancel only dismisses the dialog. The gallery and
 * camera entries dismiss it first, then call selPic or tvTake on the listener if one is set.
 */
package com.bradavan.liante.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.bradavan.liante.R;

/**
 * Chooses where the head picture comes from: the gallery or the camera.
 */
public class PicDialog extends Dialog {

    private OnPicListener listener;

    public PicDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_pic);
        findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.tv_sel_pic).setOnClickListener(v -> {
            dismiss();
            if (listener != null) listener.selPic();
        });
        findViewById(R.id.tv_take).setOnClickListener(v -> {
            dismiss();
            if (listener != null) listener.tvTake();
        });
    }

    /**
     * May be called after construction, since each click handler reads the field only when it is
     * clicked.
     */
    public void setOnPicListener(OnPicListener listener) {
        this.listener = listener;
    }

    public interface OnPicListener {
        void selPic();

        void tvTake();
    }
}
