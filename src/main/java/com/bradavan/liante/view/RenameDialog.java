/*
 * Shows a titleless dialog with one text field for a new name. The caller sets the title, label,
 * current-name hint and a position. Confirm trims the entry, clears the field, closes the dialog
 * and hands the listener the name and that position; cancel only closes it.
 */
package com.bradavan.liante.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.bradavan.liante.R;

/**
 * Asks for a new name; confirm hands it back with the position it was opened for.
 */
public class RenameDialog extends Dialog {

    private OnConfirmListener listener;
    /**
     * Stays 0 unless setPosition is called, and carries over to the next confirm when the dialog
     * is reused.
     */
    private int position;
    private final EditText etName;

    public RenameDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_rename);
        etName = findViewById(R.id.et_name);
        findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.tv_confirm).setOnClickListener(v -> {
            // An empty or all-space entry becomes "" and is still passed to the listener.
            String name = etName.getText().toString().trim();
            // Cleared so a reused dialog opens with an empty field.
            etName.setText("");
            dismiss();
            if (listener != null) listener.confirm(name, position);
        });
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    public void setTvTitle(String title) {
        ((TextView) findViewById(R.id.tv_title)).setText(title);
    }

    /** The label above the field. */
    public void setHint(String hint) {
        ((TextView) findViewById(R.id.tv_hint)).setText(hint);
    }

    /** The current name, shown as the field's hint. */
    public void setEtDeviceNameHint(String name) {
        etName.setHint(name);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public interface OnConfirmListener {
        void confirm(String s, int position);
    }
}
